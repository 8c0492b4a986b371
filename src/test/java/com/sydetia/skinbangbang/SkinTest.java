/*
 * Tests what skinShow shows and where it leads: the title and download count from Firestore, the
 * button by game folder and in-use state, the share link stored in Firestore and opened as a deep
 * link, a link without a key, and the stored language.
 */
package com.sydetia.skinbangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

public class SkinTest extends AppTestBase {
    @Test
    public void skinShowsItsTitleAndDownloadCount() {
        installGame();
        // The counter document joins the key's parts with '-' after a fixed prefix; its times
        // value fills txt_times.
        setDocument("data/DownTime/DownCollect/Refine Bang Bang-Mage-Ember-Golden-", "times", 7);
        HostUI activity = launch();
        openSkin(activity, "Mage/Ember/Golden");
        settle();
        assertEquals("Golden", text(activity, R.id.show));
        assertEquals("7", text(activity, R.id.txt_times));
        backHome(activity);
        openSkin(activity, "Mage/Ember/Shadow");
        settle();
        // A skin with no counter document shows 0.
        assertEquals("0", text(activity, R.id.txt_times));
    }

    @Test
    public void buttonByGameFolderAndSavedState() {
        HostUI activity = launch();
        openSkin(activity, "Tank/Atlas/Golden");
        // With no game folder the button offers the install and opens the store page.
        assertEquals(activity.getString(R.string.install_mlbb), text(activity, R.id.btn_app));
        activity.findViewById(R.id.btn_app).performClick();
        assertEquals(Uri.parse("market://details?id=com.mobile.legends"), shadowOf(activity).getNextStartedActivity().getData());

        installGame();
        backHome(activity);
        openSkin(activity, "Tank/Atlas/Golden");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_app).getVisibility());
        assertEquals("Use This Skin", text(activity, R.id.btn_app));
        // The skin name stored under the hero's name marks it in use, so the button turns to
        // Remove.
        db.putString("Atlas", "Golden");
        backHome(activity);
        openSkin(activity, "Tank/Atlas/Golden");
        assertEquals("Remove", text(activity, R.id.btn_app));
    }

    @Test
    public void shareLinkIsStoredAndOpensItsSkin() {
        setDocument("data/deepLink", null, null);
        HostUI activity = launch();
        openSkin(activity, "Tank/Boulder/Golden");
        // The link is written to data/deepLink under the key joined with '-'.
        waitFor(() -> field("data/deepLink", "Tank-Boulder-Golden") != null);
        String link = (String) field("data/deepLink", "Tank-Boulder-Golden");
        assertTrue(link.startsWith("https://links.skinlink.example/"));

        // Launching with the link as VIEW data opens the same skin and sets fromDeepLink.
        HostUI opened = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        waitFor(() -> screen(opened) instanceof skinShow);
        assertEquals("Tank/Boulder/Golden", opened.getFpath());
        assertEquals("Golden", text(opened, R.id.show));
        assertTrue(opened.fromDeepLink);
        backHome(opened);
        settle();
        assertTrue(screen(opened) instanceof kindShow);
    }

    @Test
    public void linkWithoutKeyShowsSomethingWrong() {
        HostUI activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://skinlink.example/")));
        waitFor(() -> screen(activity) instanceof skinShow);
        assertEquals(activity.getString(R.string.some_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedLanguageAppliesToTheDialogs() {
        db.putString("lenCode", "my");
        installGame();
        HostUI activity = launch();
        openSkin(activity, "Tank/Atlas/Golden");
        // Reset to English first, so the check proves the click applied the stored code.
        activity.getResources().getConfiguration().setLocale(Locale.ENGLISH);
        activity.findViewById(R.id.btn_app).performClick();
        assertEquals("my", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
