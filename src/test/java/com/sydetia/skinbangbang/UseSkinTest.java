/*
 * Tests using and removing a skin: download and copy into the game folders, through folder pickers
 * on Android 11 and up and directly on 10, with the Firestore counters, the stored in-use skin,
 * the ads, and the failure paths for no network, refused permission and a stopped server.
 */
package com.sydetia.skinbangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class UseSkinTest extends AppTestBase {
    /**
     * Per-skin download counter document.
     */
    static final String TIMES = "data/DownTime/DownCollect/Refine Bang Bang-Tank-Atlas-Golden-";
    /**
     * Today's report document, dated by the device clock as yyyy/MM/dd.
     */
    static final String TODAY = "report/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date());

    static boolean showing(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it shows and holds the view, which tells the folder prompt
        // from the finish dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
    }

    /** Taps the button, agrees, and on Android 11 and up allows the folders it asks for. */
    static void pressAndFinish(HostUI activity) {
        activity.findViewById(R.id.btn_app).performClick();
        agree();
        // Either the finish dialog (cele) is up, or a prompt with agree but no cele.
        waitFor(() -> showing(R.id.cele) || (showing(R.id.agree) && !showing(R.id.cele)));
        if (!showing(R.id.cele)) {
            // The prompt's agree starts the folder pickers, which answerPickers grants.
            ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
            answerPickers(activity);
            waitFor(() -> showing(R.id.cele));
        }
        // Closes the finish dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
    }

    static void assertGameHas(String skin) throws Exception {
        // Sample files read "Atlas <skin> model" and "Atlas <skin> voice"; "Original" is the
        // content Remove restores.
        assertEquals("Atlas " + skin + " model\n", read(gameFolder("files/skins/atlas.model")));
        assertEquals("Atlas " + skin + " voice\n", read(gameFolder("files/sounds/atlas.voice")));
    }

    @Test
    public void useThisSkinOnAndroid11() throws Exception {
        installGame();
        db.putBoolean("otherAds", true);
        setDocument(TIMES, "times", 4);
        setDocument(TODAY, "tDown", 10);
        HostUI activity = launch();
        openSkin(activity, "Tank/Atlas/Golden");
        pressAndFinish(activity);
        assertGameHas("Golden");
        assertEquals("Golden", db.getString("Atlas"));
        // 4 to 5 and 10 to 11: one use adds one download to both counters; Firestore returns
        // numbers as Long.
        assertEquals(5L, field(TIMES, "times"));
        assertEquals(11L, field(TODAY, "tDown"));
        assertEquals("Remove", text(activity, R.id.btn_app));
        // The rewarded ad comes before the interstitial.
        assertEquals(Arrays.asList("Rewarded_Android", "Interstitial_Android"), UnityAds.shown);
        assertFalse(activity.isProcessing);
    }

    @Test
    public void removeAfterUseRestoresTheOriginalsAndUseAgainNeedsNoDownload() throws Exception {
        installGame();
        HostUI activity = launch();
        openSkin(activity, "Tank/Atlas/Golden");
        pressAndFinish(activity);
        // Count after the first use, to check that the third press adds nothing.
        Object times = field(TIMES, "times");

        // The button now reads Remove, so this press restores the originals.
        pressAndFinish(activity);
        assertGameHas("Original");
        assertEquals("", db.getString("Atlas"));
        assertEquals("Use This Skin", text(activity, R.id.btn_app));
        // Both files were copied back: 2 of 2.
        assertTrue(text(activity, R.id.perShow).endsWith(" 2/2 Copied"));

        pressAndFinish(activity);
        assertGameHas("Golden");
        // Using again finds the earlier download, so the counter stays.
        assertEquals(times, field(TIMES, "times"));
    }

    @Test
    public void useThisSkinOnAndroid10WritesStraightIntoTheGame() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT 29 takes the pre-Android-11 path; the finally restores it so later tests keep
        // the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            HostUI activity = launch();
            installGame();
            openSkin(activity, "Tank/Atlas/Golden");
            pressAndFinish(activity);
            assertGameHas("Golden");
            assertEquals("Golden", db.getString("Atlas"));
            assertEquals("Remove", text(activity, R.id.btn_app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void noNetworkShowsCheckConnectionAndDownloadsNothing() {
        installGame();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HostUI activity = launch();
        openSkin(activity, "Tank/Atlas/Golden");
        activity.findViewById(R.id.btn_app).performClick();
        agree();
        // The download never starts, so the app's work folder under files is not made.
        assertEquals(activity.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getFilesDir(), "Refine Bang Bang").exists());
    }

    @Test
    public void refusedPermissionAsksAgainAndDownloadsNothing() {
        installGame();
        // Only write is denied, which is the one isStoragePermissionGranted checks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostUI activity = launch();
        openSkin(activity, "Tank/Atlas/Golden");
        activity.findViewById(R.id.btn_app).performClick();
        agree();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(new File(activity.getFilesDir(), "Refine Bang Bang").exists());
    }

    @Test
    public void failedDownloadRestoresTheButton() {
        installGame();
        setDocument(TIMES, "times", 3);
        HostUI activity = launch();
        openSkin(activity, "Tank/Atlas/Golden");
        // Stopping the server makes the download fail after the button is pressed.
        server.stop();
        activity.findViewById(R.id.btn_app).performClick();
        agree();
        waitFor(() -> !activity.isProcessing);
        settle();
        assertTrue(screen(activity) instanceof skinShow);
        assertEquals("Use This Skin", text(activity, R.id.btn_app));
        // The failure leaves skinShow open, the button back at Use This Skin and the count at 3.
        assertEquals(3L, field(TIMES, "times"));
    }
}
