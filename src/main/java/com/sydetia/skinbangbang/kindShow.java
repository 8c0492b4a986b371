/*
 * Builds the home screen as a column of rows, all made in code inside kindLayout. Most rows are a
 * title over a horizontal scroller that holds one strip of skin cover cards. onViewCreated runs
 * everything in order: it loads TinyDB settings and the server URL, applies the stored language,
 * starts a Firestore version check and handles a launch link. It then adds rows from four stored
 * path lists and an optional banner, and asks the server for kinds, each filling a row of its own.
 * A card click asks for consent, may show an interstitial through HostUI, stores the chosen
 * kind/hero/skin path there and opens the skin screen.
 */
package com.sydetia.skinbangbang;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fragment whose views are built in code each time onViewCreated runs; every click handler casts
 * the activity to HostUI, so it must be hosted by that activity.
 */
public class kindShow extends Fragment {

    /**
     * Set in onCreateView, which runs before onViewCreated, so the view lookups and
     * Navigation.findNavController calls below always find it.
     */
    View root;
    /**
     * Container that every row and the banner are appended to; rows appear in the order their add
     * calls run, so rows from server replies land after the local ones.
     */
    TableLayout kindLayout;
    AdView adView;
    /**
     * Created first thing in onViewCreated; BASE_URL, setLocale and every row builder read
     * settings from it, so none of them may run before that.
     */
    TinyDB localdb;
    /**
     * Replaced by each successful skin reply and read only inside that same callback, which draws
     * the card's skin name from it.
     */
    ArrayList<String> listSkin;
    /**
     * Refilled by each kind's hero reply. Callbacks run one at a time on the main thread, so the
     * random draws in that reply's loop see only that kind's heroes.
     */
    ArrayList<String> listHeroSkin;
    /**
     * Inserted as the path segment right after BASE_URL in every cover image URL built here.
     */
    String skey ="123456789";
    /**
     * Counts kinds across the kind list. On the fifth kind it passes true to putSampleDataRestAPI
     * and goes back to zero, giving false, false, false, false, true. It is a field and
     * putDataRestAPI does not reset it first.
     */
    int count = 0;
    int limit;
    /**
     * Context captured in onViewCreated; the server callbacks use it to build card views.
     */
    Context con;
    /**
     * Server root read from TinyDB key url; used as the Retrofit base URL and as the prefix of
     * every cover image URL.
     */
    String BASE_URL;


    public kindShow() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the full-screen window flag so the status bar shows while this screen is up.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come first: the line below, setLocale and every row builder read from this store.
        localdb = new TinyDB(getActivity());
        BASE_URL = localdb.getString("url");
        // Applied before any row is built, so section titles and dialog texts resolve in the
        // stored language.
        setLocale(requireActivity());
        ImageView info = root.findViewById(R.id.info);
        // The info icon opens the info screen through the navigation graph.
        info.setOnClickListener(v -> {
            Navigation.findNavController(root).navigate(R.id.action_kindShow_to_activity_info);
        });
        kindLayout = root.findViewById(R.id.kindLayout);
        con = getContext();
        isNeedUpdate();
        // The link is handled only when the launch intent carries data and HostUI has not taken a
        // link yet. dynamiclink sets fromDeepLink, so coming back to this screen does not open the
        // same skin again.
        if (requireActivity().getIntent().getData() != null && !((HostUI) requireActivity()).fromDeepLink) {
            dynamiclink();
        }
        // Local rows are built synchronously in this order: new arrivals, most downloaded, the
        // banner, custom skins, hero swaps. A list that is empty adds no row.
        putDataNewArrival();
        putDataMostDownload();
        // The bannerAds setting turns the banner on; when it is off, the custom row follows the
        // popular row directly.
        if (localdb.getBoolean("bannerAds")) {
            loadbanner();
        }
        putDataCustomSkin();
        putDataHeroSwap();
        // Server rows are added from asynchronous callbacks, so they always come below everything
        // added above.
        putDataRestAPI();
        localdb.putBoolean("isValid",true);

    }

    /**
     * Adds a medium-rectangle banner at the current end of kindLayout and requests an ad for it.
     * The listener only logs load, failure and impression; open, click and close do nothing.
     */
    public void loadbanner() {
        adView = new AdView(requireContext());
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        // HostUI's isProduction flag picks which of the two ad unit ids the banner uses.
        if ((((HostUI) requireActivity()).isProduction)) {
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        } else {
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        }
        // Added to the layout before the ad loads, so its place in the list is fixed by call order
        // and not by when the ad arrives.
        kindLayout.addView(adView);
        // The completion callback is empty; the ad request below is sent without waiting for
        // initialization to finish.
        MobileAds.initialize(requireContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("Banner", "Loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e("Banner", adError.toString());
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdImpression() {
                Log.e("Banner", "Impression");
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment_kind_show, container, false);
        return root;
    }

    /**
     * Reads the language code saved under lenCode, makes it the JVM default locale and writes it
     * into the activity's resource configuration, so later string lookups use that language. Each
     * card click calls it again before building the consent dialog, so the dialog texts follow the
     * stored language too.
     */
    public void setLocale(Activity activity) {
        String langCode = localdb.getString("lenCode");
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Reads document app from Firestore collection config and compares its version field with the
     * installed versionCode. The answer arrives asynchronously, so the home rows are built
     * whatever it says; a newer stored version only sends the user to the update screen
     * afterwards.
     */
    public void isNeedUpdate() {
        try {
            FirebaseFirestore.getInstance().collection("config")
                    .document("app")
                    .get()
                    .addOnSuccessListener(documentSnapshot -> {
                        // The fragment may be detached by the time Firestore answers, and
                        // requireContext would then throw.
                        if (!isAdded()) return;
                        try {
                            int version = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(),0).versionCode;
                            // The version field must hold an integer. String.valueOf turns a
                            // missing field into "null", which parseInt rejects with
                            // NumberFormatException; the catch below takes it and the home screen
                            // stays.
                            int url_version = Integer.parseInt(String.valueOf(documentSnapshot.get("version")));
                            // Strictly lower only. Example: installed 12 and stored 13 opens the
                            // update screen, while 13 against 13, or a higher installed value,
                            // keeps this screen.
                            if(version < url_version) {
                                Navigation.findNavController(root).navigate(R.id.action_kindShow_to_activity_update);
                            }
                        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    });
        } catch (Exception ex) {
            // This catch only sees errors thrown while starting the request. No failure listener
            // is attached, so a failed fetch does nothing.
            Log.e("Error", ex.toString());
        }



    }


    /**
     * Resolves the launch intent into its link, takes the link's key query parameter as the skin
     * path, stores it on HostUI and opens the skin screen.
     */
    public void dynamiclink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(requireActivity().getIntent())
                .addOnSuccessListener(pendingDynamicLinkData -> {
                    if (!isAdded()) return;
                    Uri deepLink = pendingDynamicLinkData.getLink();
                    // getQueryParameter gives null when the link has no key; that null is passed
                    // on to setFpath as it is.
                    String filepath = deepLink.getQueryParameter("key");
                    // createDeeplink() writes the key with '-' for '/'.
                    ((HostUI) requireActivity()).setFpath(filepath == null ? null : filepath.replace("-", "/"));
                    ((HostUI) requireActivity()).allowAsyncRun = false;
                    ((HostUI) requireActivity()).fromDeepLink = true;
                    // allowAsyncRun is set to false here too, as in the new-arrival, custom and
                    // hero-swap card handlers, before the skin screen opens.
                    Navigation.findNavController(root).navigate(R.id.action_kindShow_to_skinShow);
                });
    }

    /**
     * Builds the new-arrival row from TinyDB list NewList: a title, a horizontal scroller and a
     * table holding one horizontal strip with one card per entry, in list order.
     */
    public void putDataNewArrival() {
        ArrayList<String> listNew = localdb.getListString("NewList");
        if (listNew.size() != 0) {
            LinearLayout mainlayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams mainlayout_para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mainlayout.setOrientation(LinearLayout.VERTICAL);
            mainlayout.setLayoutParams(mainlayout_para);

            TextView exampleTextView = new TextView(getContext());
            LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so these margins do not scale with screen density, unlike
            // the card size below.
            textparams.setMargins(50, 30, 0, 20);
            exampleTextView.setLayoutParams(textparams);
            exampleTextView.setTextColor(getResources().getColor(R.color.night_front_Second));
            exampleTextView.setText(R.string.new_arrival);

            // use a horizontal scrollview
            HorizontalScrollView exampleScrollView = new HorizontalScrollView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(50, 0, 0, 10);
            exampleScrollView.setLayoutParams(params);
            // fillViewport stretches the table to the scroller's width when the cards take less
            // space than the screen.
            exampleScrollView.setFillViewport(true);
            exampleScrollView.setHorizontalScrollBarEnabled(true);

            TableLayout tableLayout = new TableLayout(getContext());
            LinearLayout.LayoutParams tablelayout_para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tableLayout.setLayoutParams(tablelayout_para);
            tableLayout.setColumnStretchable(1, true);

            LinearLayout sub_LinearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sub_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutparams.setMargins(0, 10, 0, 10);

            sub_LinearLayout.setLayoutParams(layoutparams);

            for (String filepath : listNew) {
                // Path separators become backslashes so that the split below works on a single
                // delimiter. Example with / as separator: root/k/h/s becomes root\k\h\s and splits
                // into root, k, h, s; a leading slash gives an empty first element instead. Only
                // elements 1 to 3 are read, so each entry needs at least four parts.
                String grpath_filepath = filepath.replaceAll(Pattern.quote(File.separator), "\\\\");
                String[] cropped_folder_path = grpath_filepath.split("\\\\");

                LinearLayout imageLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams imageparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageparam.setMargins(0, 0, 10, 0);
                imageLayout.setOrientation(LinearLayout.VERTICAL);
                imageLayout.setLayoutParams(imageparam);

                CardView cv = new CardView(requireContext());
                cv.setRadius(15);
                cv.setMaxCardElevation(30);
                cv.setMaxCardElevation(6);

                float screenDpi = requireContext().getResources().getDisplayMetrics().density;
                // Card size is 110 by 170 dp turned into pixels, rounded by adding 0.5 before the
                // int cast. Example: density 2.75 gives 302.5 + 0.5 = 303 px wide and 467.5 + 0.5
                // = 468 px tall.
                int width = (int) (110 * screenDpi + 0.5f);
                int height = (int) (170 * screenDpi + 0.5f);
                ImageView imgv = new ImageView(getContext());
                LinearLayout.LayoutParams imgvparam = new LinearLayout.LayoutParams(width, height);
                imgv.setLayoutParams(imgvparam);

                imgv.setClickable(true);
                imgv.setFocusable(true);
                imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each click opens a consent dialog. Agree shows an interstitial when the otherAds
                // setting is on, stores kind/hero/skin on HostUI, sets allowAsyncRun to false and
                // opens the skin screen. Disagree only shows a toast.
                imgv.setOnClickListener(v -> {
                    setLocale(requireActivity());
                    new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
                            .setTitle(R.string.confrim)
                            .setMessage(R.string.ads_dialog_agree)
                            .setPositiveButton(R.string.agree, (dialog, which) -> {
                                if (localdb.getBoolean("otherAds")) {
                                    ((HostUI) requireActivity()).DisplayInterstitial();
                                }
                                ((HostUI) requireActivity()).setFpath(cropped_folder_path[1] + "/" + cropped_folder_path[2] + "/" + cropped_folder_path[3]);
                                ((HostUI) requireActivity()).allowAsyncRun = false;
                                Navigation.findNavController(root).navigate(R.id.action_kindShow_to_skinShow);
                            })
                            .setNegativeButton(R.string.disagree, (dialog, which) -> {
                                // Respond to negative button press
                                Toast.makeText(getContext(), getResources().getText(R.string.watch), Toast.LENGTH_SHORT).show();
                            })
                            .show();
                });
                cv.addView(imgv);
                imageLayout.addView(cv);
                sub_LinearLayout.addView(imageLayout);
                // Glide's centerCrop below crops the bitmap to the card's proportions, and FIT_XY
                // then scales it to the fixed card size.
                imgv.setScaleType(ImageView.ScaleType.FIT_XY);

                // The cover URL is BASE_URL, skey and coverImageGif joined by slashes, followed by
                // kind, hero and skin joined with dollar signs. The placeholder shows while
                // loading and the error drawable if the load fails.
                Glide.with(requireContext())
                        .load(BASE_URL+"/"+skey + "/coverImageGif/" + cropped_folder_path[1]+"$"+cropped_folder_path[2]+"$"+cropped_folder_path[3])

                        .placeholder(R.drawable.loadwait)
                        .error(R.drawable.errorwait)
                        .centerCrop()
                        .into(imgv);
            }

            // The row goes into kindLayout only after the loop, so it is added with all of its
            // cards at once.
            tableLayout.addView(sub_LinearLayout);

            exampleScrollView.addView(tableLayout);
            mainlayout.addView(exampleTextView);
            mainlayout.addView(exampleScrollView);
            kindLayout.addView(mainlayout);
        }

    }

    /**
     * Builds the popular row from TinyDB list MostList with the same layout as the new-arrival
     * row. Its entries are split on hyphens, not on path separators.
     */
    public void putDataMostDownload() {
        ArrayList<String> listMost = localdb.getListString("MostList");
        if (listMost.size() != 0) {
            LinearLayout mainlayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams mainlayout_para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mainlayout.setOrientation(LinearLayout.VERTICAL);
            mainlayout.setLayoutParams(mainlayout_para);

            TextView exampleTextView = new TextView(getContext());
            LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textparams.setMargins(50, 30, 0, 20);
            exampleTextView.setLayoutParams(textparams);
            exampleTextView.setTextColor(getResources().getColor(R.color.night_front_Second));
            exampleTextView.setText(R.string.popular);

            // use a horizontal scrollview
            HorizontalScrollView exampleScrollView = new HorizontalScrollView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(50, 0, 0, 10);
            exampleScrollView.setLayoutParams(params);
            exampleScrollView.setFillViewport(true);
            exampleScrollView.setHorizontalScrollBarEnabled(true);

            TableLayout tableLayout = new TableLayout(getContext());
            LinearLayout.LayoutParams tablelayout_para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tableLayout.setLayoutParams(tablelayout_para);
            tableLayout.setColumnStretchable(1, true);

            LinearLayout sub_LinearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sub_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutparams.setMargins(0, 10, 0, 10);

            sub_LinearLayout.setLayoutParams(layoutparams);

            for (String filepath : listMost) {
                // Example: a-k-h-s splits into a, k, h, s, and elements 1 to 3 name the skin. So
                // no part may contain a hyphen, and each entry needs at least four parts.
                String[] cropped_folder_path = filepath.split("-");

                LinearLayout imageLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams imageparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageparam.setMargins(0, 0, 10, 0);
                imageLayout.setOrientation(LinearLayout.VERTICAL);
                imageLayout.setLayoutParams(imageparam);

                CardView cv = new CardView(requireContext());
                cv.setRadius(15);
                cv.setMaxCardElevation(30);
                cv.setMaxCardElevation(6);

                float screenDpi = requireContext().getResources().getDisplayMetrics().density;
                int width = (int) (110 * screenDpi + 0.5f);
                int height = (int) (170 * screenDpi + 0.5f);
                ImageView imgv = new ImageView(getContext());
                LinearLayout.LayoutParams imgvparam = new LinearLayout.LayoutParams(width, height);
                imgv.setLayoutParams(imgvparam);

                imgv.setClickable(true);
                imgv.setFocusable(true);
                imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgv.setOnClickListener(v -> {
                    setLocale(requireActivity());
                    new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
                            .setTitle(R.string.confrim)
                            .setMessage(R.string.ads_dialog_agree)
                            .setPositiveButton(R.string.agree, (dialog, which) -> {
                                if (localdb.getBoolean("otherAds")) {
                                    ((HostUI) requireActivity()).DisplayInterstitial();
                                }
                                ((HostUI) requireActivity()).setFpath(cropped_folder_path[1] + "/" + cropped_folder_path[2]+"/"+cropped_folder_path[3]);
                                // Opens the skin screen without changing HostUI.allowAsyncRun,
                                // which the new-arrival, custom and hero-swap handlers set to
                                // false first.
                                Navigation.findNavController(root).navigate(R.id.action_kindShow_to_skinShow);
                            })
                            .setNegativeButton(R.string.disagree, (dialog, which) -> {
                                // Respond to negative button press
                                Toast.makeText(getContext(), getResources().getText(R.string.watch), Toast.LENGTH_SHORT).show();
                            })
                            .show();
                });
                cv.addView(imgv);
                imageLayout.addView(cv);
                sub_LinearLayout.addView(imageLayout);
                imgv.setScaleType(ImageView.ScaleType.FIT_XY);

                // Same cover URL pattern as the new-arrival row, taken from elements 1 to 3 of the
                // hyphen split.
                Glide.with(requireContext())
                        .load(BASE_URL+"/"+skey + "/coverImageGif/" + cropped_folder_path[1]+"$"+cropped_folder_path[2]+"$"+cropped_folder_path[3])
                        .placeholder(R.drawable.loadwait)
                        .error(R.drawable.errorwait)
                        .centerCrop()
                        .into(imgv);
            }

            tableLayout.addView(sub_LinearLayout);

            exampleScrollView.addView(tableLayout);
            mainlayout.addView(exampleTextView);
            mainlayout.addView(exampleScrollView);
            kindLayout.addView(mainlayout);
        }

    }

    /**
     * Builds the custom-skin row from TinyDB list customList, with the same separator splitting,
     * card size and click flow as the new-arrival row.
     */
    public void putDataCustomSkin() {
        ArrayList<String> listCustom = localdb.getListString("customList");
        if (listCustom.size() != 0) {
            LinearLayout mainlayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams mainlayout_para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mainlayout.setOrientation(LinearLayout.VERTICAL);
            mainlayout.setLayoutParams(mainlayout_para);

            TextView exampleTextView = new TextView(getContext());
            LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textparams.setMargins(50, 30, 0, 20);
            exampleTextView.setLayoutParams(textparams);
            exampleTextView.setTextColor(getResources().getColor(R.color.night_front_Second));
            exampleTextView.setText(R.string.custom_skin);

            // use a horizontal scrollview
            HorizontalScrollView exampleScrollView = new HorizontalScrollView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(50, 0, 0, 10);
            exampleScrollView.setLayoutParams(params);
            exampleScrollView.setFillViewport(true);
            exampleScrollView.setHorizontalScrollBarEnabled(true);

            TableLayout tableLayout = new TableLayout(getContext());
            LinearLayout.LayoutParams tablelayout_para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tableLayout.setLayoutParams(tablelayout_para);
            tableLayout.setColumnStretchable(1, true);

            LinearLayout sub_LinearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sub_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutparams.setMargins(0, 10, 0, 10);

            sub_LinearLayout.setLayoutParams(layoutparams);

            for (String filepath : listCustom) {
                // Same separator change and split as the new-arrival row, so entries here also
                // need at least four parts.
                String grpath_filepath = filepath.replaceAll(Pattern.quote(File.separator), "\\\\");
                String[] cropped_folder_path = grpath_filepath.split("\\\\");

                LinearLayout imageLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams imageparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageparam.setMargins(0, 0, 10, 0);
                imageLayout.setOrientation(LinearLayout.VERTICAL);
                imageLayout.setLayoutParams(imageparam);

                CardView cv = new CardView(requireContext());
                cv.setRadius(15);
                cv.setMaxCardElevation(30);
                cv.setMaxCardElevation(6);

                float screenDpi = requireContext().getResources().getDisplayMetrics().density;
                int width = (int) (110 * screenDpi + 0.5f);
                int height = (int) (170 * screenDpi + 0.5f);
                ImageView imgv = new ImageView(getContext());
                LinearLayout.LayoutParams imgvparam = new LinearLayout.LayoutParams(width, height);
                imgv.setLayoutParams(imgvparam);

                imgv.setClickable(true);
                imgv.setFocusable(true);
                imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgv.setOnClickListener(v -> {
                    setLocale(requireActivity());
                    new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
                            .setTitle(R.string.confrim)
                            .setMessage(R.string.ads_dialog_agree)
                            .setPositiveButton(R.string.agree, (dialog, which) -> {
                                if (localdb.getBoolean("otherAds")) {
                                    ((HostUI) requireActivity()).DisplayInterstitial();
                                }
                                ((HostUI) requireActivity()).setFpath(cropped_folder_path[1] + "/" + cropped_folder_path[2] + "/" + cropped_folder_path[3]);
                                ((HostUI) requireActivity()).allowAsyncRun = false;
                                Navigation.findNavController(root).navigate(R.id.action_kindShow_to_skinShow);
                            })
                            .setNegativeButton(R.string.disagree, (dialog, which) -> {
                                // Respond to negative button press
                                Toast.makeText(getContext(), getResources().getText(R.string.watch), Toast.LENGTH_SHORT).show();
                            })
                            .show();
                });
                cv.addView(imgv);
                imageLayout.addView(cv);
                sub_LinearLayout.addView(imageLayout);
                imgv.setScaleType(ImageView.ScaleType.FIT_XY);

                // Cover loaded from the same URL pattern as the other local rows.
                Glide.with(requireContext())
                        .load(BASE_URL+"/"+skey + "/coverImageGif/" + cropped_folder_path[1]+"$"+cropped_folder_path[2]+"$"+cropped_folder_path[3])
                        .placeholder(R.drawable.loadwait)
                        .error(R.drawable.errorwait)
                        .centerCrop()
                        .into(imgv);
            }

            tableLayout.addView(sub_LinearLayout);

            exampleScrollView.addView(tableLayout);
            mainlayout.addView(exampleTextView);
            mainlayout.addView(exampleScrollView);
            kindLayout.addView(mainlayout);
        }

    }

    /**
     * Builds the hero-swap row from TinyDB list heroswapList, read into the local named
     * listCustom, with the same splitting, card size and click flow as the new-arrival row.
     */
    public void putDataHeroSwap() {
        ArrayList<String> listCustom = localdb.getListString("heroswapList");
        if (listCustom.size() != 0) {
            LinearLayout mainlayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams mainlayout_para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mainlayout.setOrientation(LinearLayout.VERTICAL);
            mainlayout.setLayoutParams(mainlayout_para);

            TextView exampleTextView = new TextView(getContext());
            LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textparams.setMargins(50, 30, 0, 20);
            exampleTextView.setLayoutParams(textparams);
            exampleTextView.setTextColor(getResources().getColor(R.color.night_front_Second));
            exampleTextView.setText(R.string.swap_skin);

            // use a horizontal scrollview
            HorizontalScrollView exampleScrollView = new HorizontalScrollView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(50, 0, 0, 10);
            exampleScrollView.setLayoutParams(params);
            exampleScrollView.setFillViewport(true);
            exampleScrollView.setHorizontalScrollBarEnabled(true);

            TableLayout tableLayout = new TableLayout(getContext());
            LinearLayout.LayoutParams tablelayout_para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tableLayout.setLayoutParams(tablelayout_para);
            tableLayout.setColumnStretchable(1, true);

            LinearLayout sub_LinearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sub_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutparams.setMargins(0, 10, 0, 10);

            sub_LinearLayout.setLayoutParams(layoutparams);

            for (String filepath : listCustom) {
                String grpath_filepath = filepath.replaceAll(Pattern.quote(File.separator), "\\\\");
                String[] cropped_folder_path = grpath_filepath.split("\\\\");

                LinearLayout imageLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams imageparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageparam.setMargins(0, 0, 10, 0);
                imageLayout.setOrientation(LinearLayout.VERTICAL);
                imageLayout.setLayoutParams(imageparam);

                CardView cv = new CardView(requireContext());
                cv.setRadius(15);
                cv.setMaxCardElevation(30);
                cv.setMaxCardElevation(6);

                float screenDpi = requireContext().getResources().getDisplayMetrics().density;
                int width = (int) (110 * screenDpi + 0.5f);
                int height = (int) (170 * screenDpi + 0.5f);
                ImageView imgv = new ImageView(getContext());
                LinearLayout.LayoutParams imgvparam = new LinearLayout.LayoutParams(width, height);
                imgv.setLayoutParams(imgvparam);

                imgv.setClickable(true);
                imgv.setFocusable(true);
                imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgv.setOnClickListener(v -> {
                    setLocale(requireActivity());
                    new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
                            .setTitle(R.string.confrim)
                            .setMessage(R.string.ads_dialog_agree)
                            .setPositiveButton(R.string.agree, (dialog, which) -> {
                                if (localdb.getBoolean("otherAds")) {
                                    ((HostUI) requireActivity()).DisplayInterstitial();
                                }
                                ((HostUI) requireActivity()).setFpath(cropped_folder_path[1] + "/" + cropped_folder_path[2] + "/" + cropped_folder_path[3]);
                                ((HostUI) requireActivity()).allowAsyncRun = false;
                                Navigation.findNavController(root).navigate(R.id.action_kindShow_to_skinShow);
                            })
                            .setNegativeButton(R.string.disagree, (dialog, which) -> {
                                // Respond to negative button press
                                Toast.makeText(getContext(), getResources().getText(R.string.watch), Toast.LENGTH_SHORT).show();
                            })
                            .show();
                });
                cv.addView(imgv);
                imageLayout.addView(cv);
                sub_LinearLayout.addView(imageLayout);
                imgv.setScaleType(ImageView.ScaleType.FIT_XY);

                // Cover loaded from the same URL pattern as the other local rows.
                Glide.with(requireContext())
                        .load(BASE_URL+"/"+skey + "/coverImageGif/" + cropped_folder_path[1]+"$"+cropped_folder_path[2]+"$"+cropped_folder_path[3])
                        .placeholder(R.drawable.loadwait)
                        .error(R.drawable.errorwait)
                        .centerCrop()
                        .into(imgv);
            }

            tableLayout.addView(sub_LinearLayout);

            exampleScrollView.addView(tableLayout);
            mainlayout.addView(exampleTextView);
            mainlayout.addView(exampleScrollView);
            kindLayout.addView(mainlayout);
        }

    }

    /**
     * Picks one element uniformly, using a new Random on every call. Draws are with replacement
     * and leave the list unchanged, so repeated calls can return the same item. An empty list
     * makes nextInt throw IllegalArgumentException, so the callers here check for at least one
     * element first.
     */
    public String getRandomItem(ArrayList<String> list) {
        Random random = new Random();
        return list.get(random.nextInt(list.size()));
    }

    /**
     * Builds one server row for a kind. It fetches the kind's heroes, then up to ten random
     * heroes' skins, adding one card for each successful skin reply plus a wide card that opens
     * the hero list. All of this runs in Retrofit callbacks, so the row's place among the kinds
     * depends on when its hero reply arrives.
     */
    public void putSampleDataRestAPI(final String kind,boolean isNeedAds) {

        // Exceptions thrown while building the client or starting the request are caught at the
        // end and dropped, so that kind gets no row.
        try {
            // A new Retrofit client is built for each kind, from BASE_URL with a Gson converter.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
            RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
            Call<ServerResult> call = retrofitInterface.resultHero(kind);


            limit=1;
            listSkin = new ArrayList<>();
            // On Android, Retrofit delivers enqueue callbacks on the main thread, so building and
            // adding views inside them is allowed.
            call.enqueue(new Callback<ServerResult>() {

                @Override
                public void onResponse(Call<ServerResult> call, Response<ServerResult> response) {
                    // The user may have left before the answer came.
                    if (!isAdded()) return;
                    Log.e("Kind", "sample");
                    // Any status other than 200 adds nothing for this kind.
                    if (response.code() == 200) {

                        ServerResult result = response.body();

                        LinearLayout mainlayout = new LinearLayout(con);
                        LinearLayout.LayoutParams mainlayout_para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mainlayout.setOrientation(LinearLayout.VERTICAL);
                        mainlayout.setLayoutParams(mainlayout_para);

                        TextView exampleTextView = new TextView(con);
                        LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textparams.setMargins(50, 30, 0, 20);
                        exampleTextView.setLayoutParams(textparams);
                        exampleTextView.setTextColor(requireActivity().getResources().getColor(R.color.night_front_Second));
                        // The title is the raw kind string from the server, not a string resource.
                        exampleTextView.setText(kind);

                        // use a horizontal scrollview
                        HorizontalScrollView exampleScrollView = new HorizontalScrollView(con);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.setMargins(50, 0, 0, 10);
                        exampleScrollView.setLayoutParams(params);
                        exampleScrollView.setFillViewport(true);
                        exampleScrollView.setHorizontalScrollBarEnabled(true);

                        TableLayout tableLayout = new TableLayout(con);
                        LinearLayout.LayoutParams tablelayout_para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        tableLayout.setLayoutParams(tablelayout_para);
                        tableLayout.setColumnStretchable(1, true);

                        LinearLayout sub_LinearLayout = new LinearLayout(con);
                        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        sub_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        layoutparams.setMargins(0, 10, 0, 10);

                        sub_LinearLayout.setLayoutParams(layoutparams);

                        listHeroSkin = new ArrayList<>();
                        // An empty hero list sends no skin request; the row holds the kind card.
                        listHeroSkin.addAll(Arrays.asList(result.getResult()));
                        // Sends at most ten skin requests, with i running from 1 to 10, each for a
                        // randomly drawn hero. The same hero can be drawn twice and then gives two
                        // cards, which may show the same skin.
                        for(int i=1;i<11 && !listHeroSkin.isEmpty();i++){
                            String heroName = getRandomItem(listHeroSkin);
                            Log.e("Hero", heroName);
                            // The request key is kind$hero, joined with the same dollar sign the
                            // cover URLs use.
                            retrofitInterface.resultSkin(kind +"$"+heroName).enqueue(new Callback<ServerResult>() {
                                @Override
                                public void onResponse(Call<ServerResult> call, Response<ServerResult> response) {
                                    if (!isAdded()) return;
                                    // A skin request that fails, returns anything but 200 or lists
                                    // no skin just leaves its card out, so the row can end up with
                                    // fewer than ten skins.
                                    if(response.code()==200 && response.body().getResult().length > 0){
                                        ServerResult result = response.body();

                                        listSkin = new ArrayList<>();
                                        listSkin.addAll(Arrays.asList(result.getResult()));
                                        // skinName is a local, so this card's click handler and
                                        // cover URL keep its own skin even after a later response
                                        // replaces the shared listSkin field.
                                        String skinName = getRandomItem(listSkin);
                                        Log.e("Skin",skinName);

                                        LinearLayout sub_LinearLayout2 = new LinearLayout(con);
                                        LinearLayout.LayoutParams imageparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        imageparam.setMargins(0, 0, 10, 0);
                                        sub_LinearLayout2.setOrientation(LinearLayout.VERTICAL);
                                        sub_LinearLayout2.setLayoutParams(imageparam);

                                        CardView cv = new CardView(con);
                                        cv.setRadius(15);
                                        cv.setMaxCardElevation(30);
                                        cv.setMaxCardElevation(6);

                                        // Same 110 by 170 dp card size and rounding as the local
                                        // rows, using con's display density.
                                        float screenDpi = con.getResources().getDisplayMetrics().density;
                                        int width = (int) (110 * screenDpi + 0.5f);
                                        int height = (int) (170 * screenDpi + 0.5f);

                                        ImageView imgs = new ImageView(con);
                                        LinearLayout.LayoutParams imgparam2 = new LinearLayout.LayoutParams(width, height);

                                        imgs.setLayoutParams(imgparam2);
                                        imgs.setClickable(true);
                                        imgs.setFocusable(true);
                                        imgs.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        imgs.setOnClickListener(v -> {
                                            setLocale(requireActivity());
                                            new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
                                                    .setTitle(R.string.confrim)
                                                    .setMessage(R.string.ads_dialog_agree)
                                                    .setPositiveButton(R.string.agree, (dialog, which) -> {
                                                        if (localdb.getBoolean("otherAds")) {
                                                            ((HostUI) requireActivity()).DisplayInterstitial();
                                                        }
                                                        ((HostUI) requireActivity()).setFpath(kind+"/"+heroName+"/"+skinName);
                                                        // The stored path is kind/hero/skin separated by
                                                        // slashes, the same form the dynamic link key takes
                                                        // once its hyphens are replaced.
                                                        Navigation.findNavController(root).navigate(R.id.action_kindShow_to_skinShow);
                                                    })
                                                    .setNegativeButton(R.string.disagree, (dialog, which) -> {
                                                        // Respond to negative button press
                                                        Toast.makeText(con, getResources().getText(R.string.watch), Toast.LENGTH_SHORT).show();
                                                    })
                                                    .show();
                                        });
                                        cv.addView(imgs);
                                        sub_LinearLayout2.addView(cv);
                                        // Appended to the end of the strip when its reply arrives,
                                        // so skin cards follow the kind card in arrival order, not
                                        // in draw order.
                                        sub_LinearLayout.addView(sub_LinearLayout2);

                                        imgs.setScaleType(ImageView.ScaleType.FIT_XY);
                                        // Glide is tied to the application context here, so this
                                        // load is not tied to the fragment's lifecycle.
                                        Glide.with(requireActivity().getApplicationContext())
                                                .load(BASE_URL+"/"+skey + "/coverImageGif/" + kind+"$"+heroName+"$"+skinName)
                                                .placeholder(R.drawable.loadwait)
                                                .error(R.drawable.errorwait)
                                                .centerCrop()
                                                .into(imgs);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ServerResult> call, Throwable t) {
                                    Log.e("API",String.valueOf(t.getMessage()));
                                }
                            });
                        }

                        // The kind card is built after the skin requests are sent but still inside
                        // this callback. Their replies are posted to the same main thread later,
                        // so the kind card is always the first card in the strip.
                        LinearLayout sub_LinearLayout2 = new LinearLayout(getContext());
                        LinearLayout.LayoutParams imageparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageparam.setMargins(0, 0, 10, 0);
                        sub_LinearLayout2.setOrientation(LinearLayout.VERTICAL);
                        sub_LinearLayout2.setLayoutParams(imageparam);

                        CardView cv = new CardView(requireContext());
                        cv.setRadius(15);
                        cv.setMaxCardElevation(30);
                        cv.setMaxCardElevation(6);

                        float screenDpi = requireActivity().getResources().getDisplayMetrics().density;
                        // Wider than a skin card: 300 by 170 dp, for example 600 by 340 px at
                        // density 2.
                        int width = (int) (300 * screenDpi + 0.5f);
                        int height = (int) (170 * screenDpi + 0.5f);

                        ImageView imgs = new ImageView(getContext());
                        LinearLayout.LayoutParams imgparam2 = new LinearLayout.LayoutParams(width, height);

                        imgs.setLayoutParams(imgparam2);
                        imgs.setClickable(true);
                        imgs.setFocusable(true);
                        imgs.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Clicking stores the kind on HostUI and opens the hero screen, with no
                        // consent dialog and no ad.
                        imgs.setOnClickListener(v -> {
                            ((HostUI) requireActivity()).setSel_kind(kind);
                            Navigation.findNavController(root).navigate(R.id.action_kindShow_to_heroShow);
                        });
                        cv.addView(imgs);
                        sub_LinearLayout2.addView(cv);
                        sub_LinearLayout.addView(sub_LinearLayout2);

                        imgs.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The picture is a drawable found at runtime by the lower-cased kind name,
                        // so each kind shows its own image only if a drawable of that name exists.
                        Glide.with(requireContext())
                                .load(getResources().getIdentifier(kind.toLowerCase(Locale.ROOT), "drawable", requireActivity().getPackageName()))
                                .placeholder(R.drawable.loadwait)
                                .error(R.drawable.errorwait)
                                .centerCrop()
                                .into(imgs);

                        // The row is attached to kindLayout now, holding just the kind card; skin
                        // cards appear in it as their replies arrive.
                        tableLayout.addView(sub_LinearLayout);

                        exampleScrollView.addView(tableLayout);
                        mainlayout.addView(exampleTextView);
                        mainlayout.addView(exampleScrollView);
                        kindLayout.addView(mainlayout);
                    }
                }

                @Override
                public void onFailure(Call<ServerResult> call, Throwable t) {
                    // A failed hero request is only logged, and this kind gets no row.
                    Log.e("API",String.valueOf(t.getMessage()));
                }
            });
        } catch (Exception ex) {
        }


    }
    /**
     * Asks the server for the list of kinds and calls putSampleDataRestAPI for each one in list
     * order. Each call starts its own request chain, so the rows load in parallel and appear in
     * the order their hero replies arrive. A failure or a status other than 200 adds no server
     * rows.
     */
    public void putDataRestAPI() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
        Call<ServerResult> call = retrofitInterface.resultKind();
        call.enqueue(new Callback<ServerResult>() {

            @Override
            public void onResponse(Call<ServerResult> call, Response<ServerResult> response) {
                if (response.code() == 200) {

                    ServerResult result = response.body();

                    for(String key : result.getResult()){
                        Log.e("API", key);
                        // Example: with count at zero, kinds one to four get false and the fifth
                        // gets true and resets count, so the tenth also gets true.
                        count++;
                        if(count==5){
                            count = 0;
                            putSampleDataRestAPI(key,true);
                        }else{
                            putSampleDataRestAPI(key,false);
                        }


                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResult> call, Throwable t) {
                Log.e("API",String.valueOf(t.getMessage()));
            }
        });
    }

}
