/*
 * Single activity that the app's screens run inside and share state through: the kind picked on
 * home, the key of the skin to open, and flags that decide whether back may leave a screen. It
 * also shows the two Unity Ads placements and checks storage permission before files are written.
 */
package com.sydetia.skinbangbang;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.ads.UnityAds;

/**
 * Hosts the navigation graph (kindShow, heroShow, skinShow) and keeps the state the screens share.
 */
public class HostUI extends AppCompatActivity {

    // Back is held while heroShow loads its skin lists and while skinShow copies a skin's files.
    public boolean isAvaBack = true;
    /**
     * While true, back is ignored even if isAvaBack allows it; tests wait for it to fall once a
     * skin's use or download ends.
     */
    public boolean isProcessing = false;
    public boolean isProduction = false;
    public boolean allowAsyncRun = true;
    public boolean fromDeepLink = false;
    public boolean isOnSkinFra = false;
    /**
     * Kind whose heroes heroShow lists; set before navigating there.
     */
    private String sel_kind;
    /**
     * Key of the skin skinShow opens, as "kind/hero/skin", e.g. "Tank/Atlas/Golden".
     */
    private String fpath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
    }

    @Override
    public void onBackPressed() {
        // Otherwise the press is dropped silently and the current screen stays.
        if (isAvaBack && !isProcessing) {
            super.onBackPressed();
        }
    }

    public String getSel_kind() {
        return sel_kind;
    }

    public void setSel_kind(String sel_kind) {
        this.sel_kind = sel_kind;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public void DisplayInterstitial() {
        UnityAds.show(this, "Interstitial_Android");
    }

    public void DisplayRewardedVideoAd() {
        UnityAds.show(this, "Rewarded_Android");
    }

    public boolean isStoragePermissionGranted() {
        // Only WRITE is checked; when it is granted the call returns true at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Asks for read and write together with request code 1; the user answers later, so this
        // call returns false and the caller must try again.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }
}
