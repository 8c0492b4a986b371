package com.sydetia.skinbangbang;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import skinserver.SkinServer;

/** Starts the skin server stand-in on the sample data and does the phone's part for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final File SAMPLE_DATA = new File("stubs/skin-server-data");
    SkinServer server;
    TinyDB db;
    ActivityController<HostUI> controller;

    @Before
    public void startServer() throws Exception {
        server = new SkinServer(SAMPLE_DATA);
        Application app = RuntimeEnvironment.getApplication();
        db = new TinyDB(app);
        db.putString("url", server.url());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    HostUI launch(Intent intent) {
        controller = Robolectric.buildActivity(HostUI.class, intent).setup();
        return controller.get();
    }

    HostUI launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), HostUI.class));
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static File gameFolder(String path) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + path);
    }

    static Fragment screen(HostUI activity) {
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static ViewGroup child(View view, int... indexes) {
        for (int i : indexes) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return (ViewGroup) view;
    }
}
