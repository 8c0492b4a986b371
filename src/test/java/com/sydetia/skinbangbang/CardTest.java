/*
 * Tests what tapping cards does: a skin card's dialog opens skinShow after an interstitial on
 * Agree and toasts on the other button, stored list cards open the key their entry names, and a
 * kind card opens heroShow, which holds back until its lists load or fail.
 */
package com.sydetia.skinbangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.navigation.Navigation;

import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class CardTest extends AppTestBase {
    @Test
    public void skinCardAgreeOpensTheSkinAfterTheInterstitial() {
        db.putBoolean("otherAds", true);
        HostUI activity = launch();
        waitForServerRows(activity);
        // Card 1 is the first skin card; card 0 is the kind card.
        card(row(activity, "Tank"), 1).performClick();
        agree();
        waitFor(() -> screen(activity) instanceof skinShow);
        // Which skin the card shows isn't fixed, so only the key's shape is checked: three parts,
        // Tank, and a hero and skin from the sample data.
        String[] key = activity.getFpath().split("/");
        assertEquals(3, key.length);
        assertEquals("Tank", key[0]);
        assertTrue(Arrays.asList("Atlas", "Boulder").contains(key[1]));
        assertTrue(Arrays.asList("Golden", "Shadow").contains(key[2]));
        assertEquals(Collections.singletonList("Interstitial_Android"), UnityAds.shown);
    }

    @Test
    public void skinCardDisagreeShowsWatchAndStays() {
        HostUI activity = launch();
        waitForServerRows(activity);
        card(row(activity, "Mage"), 1).performClick();
        // The negative button must toast the watch string, stay home and show no ad.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.watch), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof kindShow);
        assertTrue(UnityAds.shown.isEmpty());
    }

    @Test
    public void storedCardsOpenTheSkinTheirEntryNames() {
        // NewList entries split on '/' and MostList entries on '-'; both must drop their first
        // part and open "kind/hero/skin".
        db.putListString("NewList", new ArrayList<>(Collections.singletonList("a/Tank/Atlas/Golden")));
        db.putListString("MostList", new ArrayList<>(Collections.singletonList("x-Mage-Frost-Shadow")));
        HostUI activity = launch();
        card(row(activity, "New Arrival"), 0).performClick();
        agree();
        assertEquals("Tank/Atlas/Golden", activity.getFpath());
        backHome(activity);
        card(row(activity, "Popular"), 0).performClick();
        agree();
        waitFor(() -> screen(activity) instanceof skinShow);
        assertEquals("Mage/Frost/Shadow", activity.getFpath());
    }

    @Test
    public void kindCardOpensItsHeroesAndBackWaitsForTheirSkins() {
        HostUI activity = launch();
        waitForServerRows(activity);
        card(row(activity, "Mage"), 0).performClick();
        waitFor(() -> screen(activity) instanceof heroShow);
        assertEquals("Mage", text(activity, R.id.typetext));
        // Back is held as soon as heroShow opens, before its lists arrive.
        assertFalse(activity.isAvaBack);
        activity.onBackPressed();
        // The press was ignored, so the hero screen stays.
        assertTrue(screen(activity) instanceof heroShow);

        ViewGroup heroes = activity.findViewById(R.id.heroShow);
        waitFor(() -> activity.isAvaBack);
        // Mage in the sample data has heroes Ember and Frost, each with two skins.
        assertEquals(2, heroes.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(Arrays.asList("Ember", "Frost").get(i), title((ViewGroup) heroes.getChildAt(i)));
            assertEquals(2, cards((ViewGroup) heroes.getChildAt(i)).getChildCount());
        }
        backHome(activity);
    }

    @Test
    public void heroScreenGivesBackWhenItsListsFailOrAreEmpty() throws Exception {
        serveOddData();
        HostUI activity = launch();
        // Empty has no heroes, Odd has a hero whose skin list fails, and Missing is not on the
        // server; each must still release back.
        for (String kind : Arrays.asList("Empty", "Odd", "Missing")) {
            activity.setSel_kind(kind);
            Navigation.findNavController(activity, R.id.nav_host).navigate(R.id.action_kindShow_to_heroShow);
            waitFor(() -> screen(activity) instanceof heroShow);
            waitFor(() -> activity.isAvaBack);
            backHome(activity);
        }
    }

    @Test
    public void heroSkinCardOpensTheSkin() {
        HostUI activity = launch();
        waitForServerRows(activity);
        card(row(activity, "Tank"), 0).performClick();
        // isAvaBack turning true means the hero lists have finished loading.
        waitFor(() -> activity.isAvaBack && screen(activity) instanceof heroShow);
        ViewGroup heroes = activity.findViewById(R.id.heroShow);
        // Hero row 1 is Boulder and its card 1 is Shadow, giving Tank/Boulder/Shadow.
        card((ViewGroup) heroes.getChildAt(1), 1).performClick();
        agree();
        waitFor(() -> screen(activity) instanceof skinShow);
        assertEquals("Tank/Boulder/Shadow", activity.getFpath());
        assertEquals(Collections.singletonList("Interstitial_Android"), UnityAds.shown);
    }
}
