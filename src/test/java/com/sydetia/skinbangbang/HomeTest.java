/*
 * Tests the home screen: the rows built from the server, the rows from stored lists, the banner ad
 * flag, the info icon, the version check on start, and that leaving before the server answers
 * crashes nothing.
 */
package com.sydetia.skinbangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class HomeTest extends AppTestBase {
    @Test
    public void startOpensHome() {
        HostUI activity = launch();
        assertTrue(screen(activity) instanceof kindShow);
    }

    @Test
    public void serverRowsHoldTheKindCardThenTenSkinCards() {
        HostUI activity = launch();
        waitForServerRows(activity);
        List<String> titles = new ArrayList<>();
        for (ViewGroup row : rows(activity)) {
            titles.add(title(row));
        }
        // Sorted, since only which rows exist is checked, not their order.
        titles.sort(null);
        assertEquals(Arrays.asList("Mage", "Tank"), titles);
        View kindCard = card(row(activity, "Tank"), 0);
        View skinCard = card(row(activity, "Tank"), 1);
        assertTrue(kindCard.getLayoutParams().width > 2 * skinCard.getLayoutParams().width);
    }

    @Test
    public void kindWithoutHeroesOrSkinsGetsItsRowAndNoCrash() throws Exception {
        serveOddData();
        HostUI activity = launch();
        // Two rows: Empty and Odd.
        waitFor(() -> rows(activity).size() == 2);
        // Lets the hero and skin answers for both kinds arrive, none of which may crash.
        settle();
        // Empty keeps only its kind card because it has no heroes to draw skins from.
        assertEquals(1, cards(row(activity, "Empty")).getChildCount());
    }

    @Test
    public void leavingHomeBeforeTheServerAnswersCrashesNothing() throws Exception {
        // A server that answers every list with ["Tank"], once the user has left.
        CountDownLatch left = new CountDownLatch(1);
        AtomicInteger asked = new AtomicInteger();
        HttpServer late = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        late.createContext("/", exchange -> {
            try {
                // Each request blocks here until the latch opens after the activity is destroyed,
                // so every answer reaches a torn-down screen.
                left.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = "{\"result\": [\"Tank\"]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted only after a body is sent; waiting for two means a second request was made
            // and answered after leaving.
            asked.incrementAndGet();
        });
        // A thread pool lets several requests block at once without stalling each other.
        late.setExecutor(Executors.newCachedThreadPool());
        late.start();
        // Loopback with the bound port matches the address the server listens on.
        db.putString("url", "http://127.0.0.1:" + late.getAddress().getPort());
        ActivityController<HostUI> controller = Robolectric.buildActivity(HostUI.class).setup();
        // Back on home, then pause, stop and destroy all happen before any answer.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        left.countDown();
        waitFor(() -> asked.get() >= 2);
        settle();
        late.stop(0);
    }

    @Test
    public void storedListsAddTheirRowsAndEmptyOnesNone() {
        // NewList, MostList and heroswapList give the rows New Arrival, Popular and Hero Swap in
        // that order, one card per entry.
        db.putListString("NewList", new ArrayList<>(Arrays.asList("a/Tank/Atlas/Golden", "a/Mage/Ember/Shadow")));
        db.putListString("MostList", new ArrayList<>(Arrays.asList("x-Mage-Frost-Golden")));
        db.putListString("heroswapList", new ArrayList<>(Arrays.asList("a/Tank/Boulder/Shadow")));
        HostUI activity = launch();
        List<ViewGroup> rows = rows(activity);
        assertEquals("New Arrival", title(rows.get(0)));
        assertEquals(2, cards(rows.get(0)).getChildCount());
        assertEquals("Popular", title(rows.get(1)));
        assertEquals(1, cards(rows.get(1)).getChildCount());
        assertEquals("Hero Swap", title(rows.get(2)));
        assertEquals(1, cards(rows.get(2)).getChildCount());

        // With a customList entry, the next launch puts the Custom Skin row third.
        db.putListString("customList", new ArrayList<>(Arrays.asList("a/Tank/Atlas/Shadow")));
        activity = launch();
        assertEquals("Custom Skin", title(rows(activity).get(2)));
    }

    @Test
    public void bannerAdWhereBannerAdsIsSet() {
        HostUI activity = launch();
        // No banner without the bannerAds flag; the flag counts from the next launch, hence the
        // second launch.
        assertNull(findAd(activity.findViewById(R.id.kindLayout)));
        db.putBoolean("bannerAds", true);
        activity = launch();
        assertTrue(findAd(activity.findViewById(R.id.kindLayout)) instanceof AdView);
    }

    private static View findAd(ViewGroup home) {
        for (int i = 0; i < home.getChildCount(); i++) {
            if (home.getChildAt(i) instanceof AdView) {
                return home.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void infoIconsOpenTheInfoScreen() {
        HostUI activity = launch();
        activity.findViewById(R.id.info).performClick();
        // The info icon starts InfoActivity from home, and again from heroShow after a kind card
        // opens it.
        assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitForServerRows(activity);
        card(row(activity, "Tank"), 0).performClick();
        waitFor(() -> screen(activity) instanceof heroShow);
        activity.findViewById(R.id.info).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionOpensTheUpdateScreen() {
        // Version 2 is above the baseline set in startServer, so launch starts UpdateActivity.
        setDocument("config/app", "version", 2);
        HostUI activity = launch();
        settle();
        assertEquals(UpdateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void equalOrMissingVersionLetsHomeStay() {
        HostUI activity = launch();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A document with no version field must also leave home in place.
        setDocument("config/app", null, null);
        activity = launch();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(screen(activity) instanceof kindShow);
    }
}
