package com.sydetia.skinbangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class UseSkinTest extends AppTestBase {
    @Test
    public void useThisSkinOnAndroid11() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        File skins = gameFolder("com.mobile.legends/files/skins");
        File sounds = gameFolder("com.mobile.legends/files/sounds");
        skins.mkdirs();
        sounds.mkdirs();
        HostUI activity = launch();
        activity.setFpath("Tank/Atlas/Golden");
        Navigation.findNavController(activity, R.id.nav_host).navigate(R.id.action_kindShow_to_skinShow);
        waitFor(() -> screen(activity) instanceof skinShow);
        Button button = activity.findViewById(R.id.btn_app);
        assertEquals("Use This Skin", button.getText().toString());
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.agree) != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        for (int i = 0; i < 2; i++) {
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            Uri asked = picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
            System.out.println("PICKER " + asked);
            Uri tree = DocumentsContract.buildTreeDocumentUri(asked.getAuthority(), DocumentsContract.getDocumentId(asked));
            activity.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> new File(skins, "atlas.model").exists());
        System.out.println(new String(Files.readAllBytes(new File(skins, "atlas.model").toPath())));
    }
}
