/*
 * Shows the kind chosen on the host as a header with a cover image, an optional medium-rectangle
 * banner, and then one block per hero. Each block holds a sideways strip of skin cards loaded from
 * a REST server. onCreateView inflates the layout, reads the server address from TinyDB and calls
 * start, which fills the header, adds the banner and sends the hero request in putDataRestAPI.
 * That response builds every hero block at once and sends one skin request per hero. Each skin
 * answer fills its strip and reports to skinListAnswered. Tapping a skin asks for consent, then
 * stores the skin path on the host and navigates to the skin screen.
 */
package com.sydetia.skinbangbang;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lists the heroes of the kind chosen on the host, each with a sideways-scrolling row of skin
 * cards. The host's isAvaBack stays false while the lists load and is set back to true once every
 * hero's skin request has answered, or when the hero request fails or lists no hero.
 */
public class heroShow extends Fragment {

    View root;
    /**
     * Replaced in onCreateView by the stored "url" value before start runs, so every request and
     * image address is built from the stored value.
     */
    String BASE_URL = "http://192.168.100.9:6969";
    /**
     * Inserted as the first path segment after the base address in both image URLs, as in
     * BASE_URL/skey/coverImage/kind.
     */
    String skey = "123456789";
    AdView adView;
    TableLayout heroLayout;
    String sel_kind;
    int count = 0;
    TinyDB tinyDB ;
    /**
     * Number of skin requests answered so far in the current load, shared by every hero's
     * callback.
     */
    int counter = 0 ;
    /**
     * Set from the hero list length before any skin request is sent, so skinListAnswered always
     * compares against this load's total.
     */
    int heroTotal = 0 ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        root= inflater.inflate(R.layout.fragment_hero_show, container, false);
        ((HostUI)requireActivity()).isAvaBack = false;
        Log.e("loo","false");
        ImageView info = root.findViewById(R.id.info);
        info.setOnClickListener(v -> {
            Navigation.findNavController(root).navigate(R.id.action_heroShow_to_activity_info);
        });
        // Clearing this window flag brings the status bar back while this screen is shown.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        tinyDB =new TinyDB(requireActivity());
        // This must come before start(), because start and putDataRestAPI read BASE_URL to build
        // every address.
        BASE_URL = tinyDB.getString("url");
        start();

        return root;
    }
    public void loadbanner() {
        // The banner is added only when the stored "bannerAds" flag is true; otherwise the hero
        // blocks start at the top of heroLayout.
        if(tinyDB.getBoolean("bannerAds")) {
            adView = new AdView(requireContext());
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            // The host's isProduction flag chooses which ad unit id the banner uses.
            if (((HostUI) requireActivity()).isProduction) {
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            } else {
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            }

            heroLayout.addView(adView);
            // The completion listener does nothing, and loadAd below runs at once without waiting
            // for initialization to finish.
            MobileAds.initialize(requireContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    public void start()
    {
        // heroLayout has to be assigned before loadbanner(), which adds the ad view to it. The ad is
        // added first, so it sits above the hero rows, which are appended later from the async
        // response.
        heroLayout = root.findViewById(R.id.heroShow) ;
        sel_kind = ((HostUI)requireActivity()).getSel_kind();
        ImageView pic = root.findViewById(R.id.pic_tank);
        TextView text = root.findViewById(R.id.typetext);
        text.setText(sel_kind);
        Glide.with(requireContext()).load(BASE_URL+"/"+skey+"/coverImage/"+sel_kind)
                .placeholder(R.drawable.loadwaitlarge)
                .centerCrop()
                .error(R.drawable.errorwaitlarge).into(pic);
        loadbanner();
        // Any exception while building or sending the hero request is dropped here. One example is
        // a base address that Retrofit.Builder rejects. In that case no callback runs to set
        // isAvaBack back to true.
        try {
            putDataRestAPI();
        }catch (Exception ignored){}



        // This is stored as soon as the hero request is sent, not after any answer arrives.
        tinyDB.putBoolean("isValid",true);
    }
    /**
     * Applies the stored "lenCode" language to the default locale and to the activity's resources.
     * It is called just before the consent dialog is built, so the dialog's strings are looked up
     * in that language.
     */
    public void setLocale(Activity activity) {
        String lenCode = tinyDB.getString("lenCode");
        Locale myLocale = new Locale(lenCode);
        Locale.setDefault(myLocale);
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
    }
    /**
     * Allows going back again once every hero's skin request has answered, failed ones too.
     * counter is shared by all heroes and is reset to 0 so a later load counts from zero again.
     */
    void skinListAnswered() {
        counter++;
        Log.e("loo", "count "+counter);
        // With three heroes, the third answer raises counter to 3, which matches heroTotal and
        // re-enables going back.
        if( counter == heroTotal ){
            Log.e("loo", "finish "+counter);
            ((HostUI)requireActivity()).isAvaBack = true;
            counter =0 ;
        }
    }
    public void putDataRestAPI(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
        // The hero request is keyed by the chosen kind, and its result array holds the hero names
        // in display order.
        Call<ServerResult> call = retrofitInterface.resultHero(sel_kind);
        call.enqueue(new Callback<ServerResult>() {
            @Override
            public void onResponse(Call<ServerResult> call, Response<ServerResult> response) {
                // The host may have gone (the screen rotated) before the answer came.
                if (!isAdded()) return;
                Log.e("API",String.valueOf(response.code()));
                // Only status 200 builds blocks. Any other status falls through to the check
                // below, which allows going back again.
                if (response.code() == 200) {
                    ServerResult result = response.body();
                    heroTotal= result.getResult().length;
                    for (String heroName : result.getResult()) {
                        Log.e("API", heroName);
                        // The views nest as follows: a vertical mainLayout holds the name and a
                        // HorizontalScrollView. That scroll view holds a TableLayout, which holds
                        // the horizontal childLinear that receives the skin cards later.
                        LinearLayout mainLayout = new LinearLayout(requireContext());
                        LinearLayout.LayoutParams mainLayoutParams
                                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        mainLayout.setOrientation(LinearLayout.VERTICAL);
                        mainLayout.setLayoutParams(mainLayoutParams);

                        TextView heroText = new TextView(requireContext());
                        LinearLayout.LayoutParams heroTextParams
                                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        heroTextParams.setMargins(50, 30, 0, 20);
                        heroText.setLayoutParams(heroTextParams);
                        heroText.setTextColor( getResources().getColor(R.color.night_front_Second) );
                        heroText.setText(heroName);

                        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(requireContext());
                        LinearLayout.LayoutParams parentLayoutParams
                                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                        parentLayoutParams.setMargins(50, 0, 0, 10);
                        horizontalScrollView.setLayoutParams(parentLayoutParams);
                        horizontalScrollView.setFillViewport(true);
                        horizontalScrollView.setHorizontalScrollBarEnabled(true);

                        TableLayout parentLayout = new TableLayout( requireContext());
                        LinearLayout.LayoutParams tableparentLayoutParams
                                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                        parentLayout.setLayoutParams(tableparentLayoutParams);
                        parentLayout.setColumnStretchable(1, true);

                        LinearLayout childLinear =  new LinearLayout(requireContext());
                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        childLinear.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayoutParams.setMargins(0, 10, 0, 10);
                        childLinear.setLayoutParams(linearLayoutParams);



                        // The skin request joins kind and hero with "$", the same joiner the
                        // preview image URL uses. The path handed to the host joins them with "/"
                        // instead.
                        Call<ServerResult> call2 = retrofitInterface.resultSkin(sel_kind+"$"+heroName);
                        call2.enqueue(new Callback<ServerResult>() {
                            @Override
                            public void onResponse(Call<ServerResult> call, Response<ServerResult> response) {
                                // If the fragment is already detached, returning here also skips
                                // skinListAnswered, so isAvaBack is not touched for a screen that
                                // has gone.
                                if (!isAdded()) return;
                                if (response.code() == 200) {
                                    ServerResult serverResult = response.body();
                                    // Each lambda captures the childLinear and heroName of its own
                                    // loop pass. Skins therefore land in their own hero's strip
                                    // even when answers arrive out of order. If the list is empty,
                                    // the strip stays empty, but the answer is still counted
                                    // below.
                                    for (String skinName : serverResult.getResult()) {


                                        Log.e("Layout Add : ", skinName);
                                        LinearLayout linearLayout =  new LinearLayout(requireContext());
                                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                        linearLayoutParams.setMargins(0, 0, 10, 0);
                                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                                        linearLayout.setLayoutParams(linearLayoutParams );


                                        CardView card= new CardView( requireContext());
                                        card.setRadius(15);
                                        card.setMaxCardElevation(30);
                                        card.setMaxCardElevation(6);

                                        // Converts the card size from dp to pixels, rounding by
                                        // adding 0.5 before truncating. With density 2.0, the
                                        // width is 110*2+0.5=220.5, giving 220 px, and the height
                                        // is 170*2+0.5=340.5, giving 340 px.
                                        float scale = requireContext().getResources().getDisplayMetrics().density;
                                        int pixels_width = (int) (110 * scale + 0.5f);
                                        int pixels_height = (int) (170 * scale + 0.5f);
                                        ImageView addIMG = new ImageView(requireContext());
                                        LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(pixels_width, pixels_height);
                                        addIMG.setLayoutParams(imgparams);
                                        addIMG.setClickable(true);
                                        addIMG.setFocusable(true);
                                        addIMG.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        // A tap sets the locale, then opens the consent dialog.
                                        // Agreeing shows the host's interstitial, stores
                                        // kind/hero/skin as the host's path and navigates to the
                                        // skin screen. Declining only shows a toast and leaves the
                                        // screen as it is.
                                        addIMG.setOnClickListener(v -> {
                                            setLocale(requireActivity());
                                            new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
                                                    .setTitle(R.string.confrim)
                                                    .setMessage(R.string.ads_dialog_agree)
                                                    .setPositiveButton(R.string.agree, (dialogInterface, i) -> {
                                                        ((HostUI)requireActivity()).DisplayInterstitial();
                                                        ((HostUI)requireActivity()) .setFpath(sel_kind+ "/"+heroName+"/"+skinName);
                                                        Navigation.findNavController(root).navigate(R.id.action_heroShow_to_skinShow);
                                                    }).setNegativeButton(R.string.disagree,
                                                    (dialog, which) -> Toast.makeText(getContext(), getResources().getText(R.string.watch),Toast.LENGTH_SHORT).show()
                                            ).show();
                                        });
                                        card.addView(addIMG);
                                        linearLayout.addView(card);
                                        childLinear.addView(linearLayout);

                                        // This replaces the CENTER_CROP set above. Glide's
                                        // centerCrop then crops the loaded bitmap itself before it
                                        // is shown.
                                        addIMG.setScaleType(ImageView.ScaleType.FIT_XY);
                                        Glide.with(requireContext()).load(BASE_URL+"/"+skey+"/coverImageGif/"+sel_kind+"$"+heroName+"$"+skinName)
                                                .placeholder(R.drawable.loadwait)
                                                .centerCrop()
                                                .error(R.drawable.errorwait).into(addIMG);
                                    }

                                }
                                // This is reached for every attached answer, whatever its status,
                                // so a non-200 skin answer still counts toward heroTotal.
                                skinListAnswered();
                            }

                            @Override
                            public void onFailure(Call<ServerResult> call, Throwable t) {
                                Log.e("API", String.valueOf(t.getMessage()));
                                if (!isAdded()) return;
                                // A failed skin request counts as answered too. Otherwise one
                                // network error would keep going back blocked for the whole load.
                                skinListAnswered();
                            }
                        });

                        // The strip is attached now, while still empty, so the hero blocks appear
                        // in hero-list order no matter when each skin answer arrives.
                        parentLayout.addView(childLinear );
                        horizontalScrollView.addView(parentLayout );
                        mainLayout.addView(heroText);
                        mainLayout.addView(horizontalScrollView );
                        // Blocks are appended after the banner that loadbanner added earlier, so
                        // they stack below it.
                        heroLayout.addView(mainLayout );

                        count++;
                        Log.e("count", String.valueOf(count));
                    }

                }
                // No skin request will answer when the hero request failed or listed no hero.
                if (response.code() != 200 || heroTotal == 0) {
                    ((HostUI)requireActivity()).isAvaBack = true;
                }
            }

            @Override
            public void onFailure(Call<ServerResult> call, Throwable t) {
                // The failure is logged before the isAdded check, so it is recorded even if the
                // fragment has already detached.
                Log.e("API", String.valueOf(t.getMessage()));
                if (!isAdded()) return;
                ((HostUI)requireActivity()).isAvaBack = true;
            }
        });

    }
}
