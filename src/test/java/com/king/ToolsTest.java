/*
 * Checks the tools bridge under Robolectric: channel and package values, the persistent device id,
 * device info, orientation, vibration, sharing and the clipboard. Each test starts AppActivity
 * first and then reads results from shadow system services, started Intents or the scripts sent to
 * JS.
 */
package com.king;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToolsTest extends AppHost {
    @Test
    public void channelAndPackage() {
        start();
        assertEquals(3400, tools.GetChannelID());
        assertEquals("KingRummy", tools.GetChannelName());
        assertEquals("com.kingrummy.sgame", tools.getPackageName());
    }

    @Test
    public void deviceIdIsMadeOnceAndKeptWithoutItsFile() {
        start();
        // The id begins with the ANDROID_ID first seen, here a1b2c3, and does not change when
        // ANDROID_ID does.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String id = tools.GetDeviceID();
        assertTrue(id.startsWith("a1b2c3"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        assertEquals(id, tools.GetDeviceID());
        // Deleting the copies under external storage and under the files directory still leaves
        // the same id, so it is held somewhere besides those two files.
        new File(Environment.getExternalStorageDirectory(), "aray/cache/devices/KINGRUMMY_GAME").delete();
        new File(app.getFilesDir(), "aray/cache/devices/KINGRUMMY_GAME").delete();
        assertEquals(id, tools.GetDeviceID());

        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("Phone 9");
        ShadowBuild.setVersionRelease("15");
        // Brand, model and release are joined by underscores, and the space inside the model is
        // kept.
        assertEquals("Acme_Phone 9_15", tools.GetDeviceInfo());
    }

    @Test
    public void orientation() {
        start();
        // true requests sensor landscape and false plain portrait.
        tools.changeOrientationH(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
        tools.changeOrientationH(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
    }

    @Test
    public void vibration() {
        start();
        tools.Vibrator(300);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
    }

    @Test
    public void shareToAnAppOnlyWhenItIsInstalled() throws Exception {
        start();
        File image = new File(app.getFilesDir(), "share.png");
        byte[] bytes = {1, 2, 3};
        Files.write(image.toPath(), bytes);
        // With WhatsApp missing, the share reports 'uninstall' to JS and starts nothing.
        tools.ShareToPlatform("WhatsApp", "http://x", "Join", "Title", image.getPath());
        idle();
        assertEquals(Collections.singletonList("ryyl.platform.shareMobCallback('uninstall')"), js());
        assertNull(shadowOf(app).getNextStartedActivity());

        install("com.whatsapp");
        tools.ShareToPlatform("WhatsApp", "http://x", "Join", "Title", image.getPath());
        // Once WhatsApp is installed, the started activity wraps the share Intent. That Intent
        // targets com.whatsapp, carries the text and URL joined by a space and grants only read
        // access. It streams the image through a content Uri under the app's package authority,
        // which returns the written bytes.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Join http://x", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.kingrummy.sgame", stream.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void systemShare() {
        start();
        // The system share opens a chooser titled with the title, wrapping an ACTION_SEND whose
        // text is the text, a space and the URL.
        tools.Share("http://x", "Join", "Title");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Title", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join http://x", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clipboard() {
        start();
        // After RefreshClipboard, GetClipboardStr returns the text that was copied into the system
        // clipboard.
        tools.CopyToClipboard("code-42");
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tools.RefreshClipboard();
        idle();
        assertEquals("code-42", tools.GetClipboardStr());
    }
}
