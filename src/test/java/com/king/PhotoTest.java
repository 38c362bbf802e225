/*
 * Checks the photo bridge from camera or gallery to the Base64 JPEG that reaches JS. Every flow
 * starts an activity for a result, and the test plays that activity: imageAnswers writes an image
 * to the Intent's EXTRA_OUTPUT and answers RESULT_OK, UCropActivity is run for real, and gallery
 * picks return a file Uri. photoSentToJs then decodes the last androidTakePhotoCb script, so each
 * check reads the newest photo.
 */
package com.king;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.api.photo;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends AppHost {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /** Plays the camera or the system crop: writes an image where the Intent asks and answers RESULT_OK. */
    private void imageAnswers(ShadowActivity.IntentForResult request, int width, int height) throws Exception {
        // The answer carries no data Intent, so the app must read the image back from the output
        // Uri it supplied.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(request, Activity.RESULT_OK, null);
    }

    /** The JPEG that the last androidTakePhotoCb carried to JS. */
    private static Bitmap photoSentToJs() {
        List<String> scripts = js();
        String script = scripts.get(scripts.size() - 1);
        assertTrue(script.startsWith("ryyl.platform.androidTakePhotoCb('"));
        // Offset 34 is the length of the ryyl.platform.androidTakePhotoCb(' prefix, and the last
        // two characters are the closing ').
        byte[] jpeg = Base64.decode(script.substring(34, script.length() - 2), Base64.DEFAULT);
        // FF D8 is the JPEG start-of-image marker, so the payload is a JPEG whatever format the
        // source had.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void cameraPhotoAfterThePermission() throws Exception {
        start();
        photo.OpenCamera("u1", 0);
        // Without the camera permission, OpenCamera first asks for it with code 100; a refusal
        // leads to a new permission request rather than the camera.
        assertEquals(100, shadowOf(app).getLastRequestedPermission().requestCode);
        app.onRequestPermissionsResult(100, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().intent.getAction());

        shadowOf(app.getApplication()).grantPermissions(CAMERA);
        app.onRequestPermissionsResult(100, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 1200 by 1000 shot arrives as 480 by 400, the same 1.2 aspect ratio at a smaller size.
        imageAnswers(camera, 1200, 1000);
        Bitmap sent = photoSentToJs();
        assertEquals(480, sent.getWidth());
        assertEquals(400, sent.getHeight());
    }

    @Test
    public void cameraPhotoCroppedThroughUCrop() throws Exception {
        start();
        // Granting beforehand skips the permission request, so the camera Intent is the first one
        // started.
        shadowOf(app.getApplication()).grantPermissions(CAMERA);
        photo.OpenCamera("u1", 1);
        imageAnswers(nextStarted(), 300, 200);
        ShadowActivity.IntentForResult crop = nextStarted();
        // The real UCropActivity is built from the crop Intent and its own result is handed back,
        // giving a 200 by 200 square from the 300 by 200 photo.
        ShadowActivity cropScreen = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get());
        answer(crop, cropScreen.getResultCode(), cropScreen.getResultIntent());
        Bitmap sent = photoSentToJs();
        assertEquals(200, sent.getWidth());
        assertEquals(200, sent.getHeight());
    }

    @Test
    public void galleryPhotoDirectlyAndThroughTheSystemCrop() throws Exception {
        start();
        File picked = new File(app.getExternalCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo.OpenGallery("o1", 0);
        ShadowActivity.IntentForResult pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // With crop mode 0 the 64-pixel-wide pick is sent without cropping.
        assertEquals(64, photoSentToJs().getWidth());

        photo.OpenGallery("o1", 1);
        answer(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The system crop reads the picked file and writes to a content Uri, with write permission
        // granted to the crop app.
        assertEquals("content", ((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        imageAnswers(crop, 42, 40);
        assertEquals(42, photoSentToJs().getWidth());

        // dots of eight colours stay above 100KB even at JPEG quality 0
        int[] colours = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.YELLOW};
        int[] pixels = new int[1000 * 1000];
        // A fixed seed makes the same dot pattern on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = colours[random.nextInt(8)];
        }
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(pixels, 1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo.OpenGallery("o1", 0);
        answer(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The large file still arrives at its full 1000-pixel width.
        assertEquals(1000, photoSentToJs().getWidth());
    }
}
