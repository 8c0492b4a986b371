/*
 * Shared setup for Robolectric tests that drive HostUI: before each test it starts SkinServer on
 * the sample data, stores its address as the app's "url", grants storage permissions, registers
 * the external-storage documents provider, writes the config/app version and clears the recorded
 * ad placements. Helpers then walk the view tree to find rows and cards, answer dialogs and folder
 * pickers, read and write Firestore documents, and pump the main looper until a condition holds.
 */
package com.sydetia.skinbangbang;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.android.externalstorage.ExternalStorageProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import skinserver.SkinServer;

/**
 * Starts the skin server stand-in on the sample data and does the phone's part: the storage
 * permission, the storage documents provider, and the user's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    SkinServer server;
    TinyDB db;

    @Before
    public void startServer() throws Exception {
        server = new SkinServer(new File("stubs/skin-server-data"));
        Application app = RuntimeEnvironment.getApplication();
        db = new TinyDB(app);
        // Stored before any launch so the app's list calls reach this server; serveOddData repeats
        // it after swapping servers.
        db.putString("url", server.url());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents");
        // Version 1 is the baseline that lets home stay; HomeTest raises it to 2 to reach the
        // update screen.
        setDocument("config/app", "version", 1);
        // Clears placements recorded by earlier tests, so each test sees only its own ads.
        UnityAds.shown.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static HostUI launch(Intent intent) {
        // setup drives create, start and resume, so the first screen is in place on return.
        return Robolectric.buildActivity(HostUI.class, intent).setup().get();
    }

    static HostUI launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), HostUI.class));
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    static void waitFor(BooleanSupplier condition) {
        // A 15 s cap makes a condition that never holds fail the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs main-thread work queued so far, such as posted network callbacks; the
            // sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void settle() {
        long end = System.currentTimeMillis() + 500;
        // Keeps pumping the looper for half a second so late callbacks run before a test asserts
        // nothing else happened.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static Fragment screen(HostUI activity) {
        // The activity's primary navigation fragment is the nav host; its own primary child is the
        // screen now shown.
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Opens skinShow for a key, as a card's Agree does. */
    static skinShow openSkin(HostUI activity, String key) {
        // Set first, as a card does before it navigates.
        activity.setFpath(key);
        Navigation.findNavController(activity, R.id.nav_host).navigate(R.id.action_kindShow_to_skinShow);
        waitFor(() -> screen(activity) instanceof skinShow);
        return (skinShow) screen(activity);
    }

    static void backHome(HostUI activity) {
        // Goes through HostUI's gate, so it only returns home when back is allowed and nothing is
        // processing; otherwise waitFor times out.
        activity.onBackPressed();
        waitFor(() -> screen(activity) instanceof kindShow);
    }

    static void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void agree() {
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** The user picks each folder that skinShow asks for; the app keeps its grant for that tree. */
    static void answerPickers(HostUI activity) {
        ShadowActivity.IntentForResult picker;
        // Drains every folder request the activity started for a result.
        while ((picker = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Uri asked = picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
            // Turns the initial document URI the picker was opened at into a tree URI with the
            // same authority and document id, as picking that folder would.
            Uri tree = DocumentsContract.buildTreeDocumentUri(asked.getAuthority(), DocumentsContract.getDocumentId(asked));
            // RESULT_OK with the tree as data is the shape a real picker returns.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Serves a kind Empty with no heroes, and a kind Odd whose heroes are Atlas with one skin,
     * NoSkins with none, and Bad$Hero, whose skin list the server doesn't find ('$' parts the key).
     */
    void serveOddData() throws IOException {
        // Heroes and skins are subfolders in the data tree, so each mkdirs path builds a kind, a
        // hero and optionally a skin.
        File data = Files.createTempDirectory("odd").toFile();
        new File(data, "Empty").mkdirs();
        new File(data, "Odd/Atlas/Golden").mkdirs();
        new File(data, "Odd/NoSkins").mkdirs();
        new File(data, "Odd/Bad$Hero").mkdirs();
        // The old server is stopped before replacing it, and the url is stored again so later
        // calls reach the new one.
        server.stop();
        server = new SkinServer(data);
        db.putString("url", server.url());
    }

    static File gameFolder(String path) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mobile.legends/" + path);
    }

    /** The game's folders that the sample skins write to, as the installed game has them. */
    static void installGame() {
        gameFolder("files/skins").mkdirs();
        gameFolder("files/sounds").mkdirs();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static DocumentReference document(String path) {
        String[] parts = path.split("/");
        // Segments alternate collection and document, so "data/DownTime/DownCollect/x" is
        // collection data, document DownTime, collection DownCollect, document x; the path needs
        // an even count of parts.
        DocumentReference document = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) {
            document = document.collection(parts[i]).document(parts[i + 1]);
        }
        return document;
    }

    static void setDocument(String path, String field, Object value) {
        Map<String, Object> data = new HashMap<>();
        // A null field writes an empty map, which replaces the document with one holding no
        // fields.
        if (field != null) {
            data.put(field, value);
        }
        document(path).set(data);
    }

    static Object field(String path, String field) {
        // getResult needs the read task to be finished; an unfinished task throws instead of
        // waiting.
        return document(path).get().getResult().get(field);
    }

    static String text(HostUI activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The home screen's rows: each a title and a scroller of cards. */
    static List<ViewGroup> rows(HostUI activity) {
        ViewGroup home = activity.findViewById(R.id.kindLayout);
        List<ViewGroup> rows = new ArrayList<>();
        for (int i = 0; i < home.getChildCount(); i++) {
            // Children that are not ViewGroups are skipped.
            if (home.getChildAt(i) instanceof ViewGroup) {
                rows.add((ViewGroup) home.getChildAt(i));
            }
        }
        return rows;
    }

    static String title(ViewGroup row) {
        return ((TextView) row.getChildAt(0)).getText().toString();
    }

    static ViewGroup cards(ViewGroup row) {
        // Child 0 of a row is its title, child 1 a scroller whose first child holds a layout whose
        // first child holds the cards.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getChildAt(0);
    }

    /** The image of a card, the view that takes the tap. */
    static View card(ViewGroup row, int index) {
        // Inside each card, the first child's first child is the image.
        return ((ViewGroup) ((ViewGroup) cards(row).getChildAt(index)).getChildAt(0)).getChildAt(0);
    }

    static ViewGroup row(HostUI activity, String title) {
        for (ViewGroup row : rows(activity)) {
            if (title(row).equals(title)) {
                return row;
            }
        }
        // Thrown rather than returning null, so waitForServerRows can catch it as "not yet".
        throw new AssertionError("no row " + title);
    }

    /** Waits until every kind of the sample data has its row with its kind card and ten skins. */
    static void waitForServerRows(HostUI activity) {
        waitFor(() -> {
            try {
                // Both rows must exist and be full; a missing row throws and is read below as not
                // ready.
                return cards(row(activity, "Tank")).getChildCount() == 11 && cards(row(activity, "Mage")).getChildCount() == 11;
            } catch (AssertionError notYet) {
                return false;
            }
        });
    }
}
