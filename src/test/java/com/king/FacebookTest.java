/*
 * Drives the Facebook bridge under Robolectric and checks what reaches the game's JS and which
 * Intents are started. Login answers come back through answer() as if the Facebook app had
 * finished, and a loopback server answers the profile request. Share, event and attribution-id
 * calls are checked through the started Intents, the event log and a registered content provider.
 * js() grows in call order, so the tests assert on positions in it.
 */
package com.king;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.api.af;
import com.api.facebook;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacebookTest extends AppHost {
    /**
     * Runs one login round trip: the request must go to the Facebook app's package and is answered
     * RESULT_OK with tok-1 as the access token, which adds one script to js().
     */
    private void logIn(String loginType) {
        facebook.FacebookLogin(loginType);
        ShadowActivity.IntentForResult login = nextStarted();
        assertEquals(LoginManager.FACEBOOK_APP, login.intent.getPackage());
        answer(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "tok-1"));
    }

    @Test
    public void loginWithoutTheFacebookApp() {
        start();
        // Without the Facebook app installed, login reports uninstallFBCB to JS and starts no
        // activity.
        facebook.FacebookLogin("login");
        idle();
        assertEquals(Collections.singletonList("ryyl.platform.uninstallFBCB()"), js());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginThroughTheFacebookApp() {
        install(LoginManager.FACEBOOK_APP);
        start();
        logIn("login");
        // A second login answered RESULT_CANCELED with no data reports 'false' after the first
        // round trip's 'true'.
        facebook.FacebookLogin("login");
        answer(nextStarted(), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("ryyl.platform.loginToFacebookCB('true')", "ryyl.platform.loginToFacebookCB('false')"), js());
    }

    @Test
    public void profileGoesToLoginOrBindEscaped() throws Exception {
        System.setProperty("facebook.graph.url", serve(
            "{\"id\":\"7\",\"name\":\"O'Neil\",\"token_for_business\":\"b9\",\"picture\":{\"data\":{\"url\":\"http://p/1.png\"}}}"));
        try {
            install(LoginManager.FACEBOOK_APP);
            start();
            logIn("login");
            // Fetches /me with the token; JS gets token_for_business, name, picture url and id in
            // that order, with the apostrophe escaped as \' so the quoted JS string stays intact.
            facebook.FacebookLoginCB("tok-1");
            // The login callback is already first in js(), so the profile callback is the second
            // script.
            await(() -> js().size() == 2);
            assertEquals("ryyl.platform.getFacebookUserInfoToLogin('b9','O\\'Neil', 'http://p/1.png', '7')", js().get(1));
            assertEquals("/me", lastRequest.getPath());
            assertTrue(lastRequest.getQuery().contains("access_token=tok-1"));
            assertTrue(lastRequest.getQuery().contains("fields=id,token_for_business,name,gender,picture"));

            // The type given to FacebookLogin picks the callback: "bind" leads to
            // getFacebookUserInfoToBind as the fourth script.
            logIn("bind");
            facebook.FacebookLoginCB("tok-1");
            await(() -> js().size() == 4);
            assertEquals("ryyl.platform.getFacebookUserInfoToBind('b9','O\\'Neil', 'http://p/1.png', '7')", js().get(3));
        } finally {
            System.clearProperty("facebook.graph.url");
        }
    }

    @Test
    public void shareLinkAndPhotoThroughTheShareDialog() throws Exception {
        start();
        // With an empty image path the link share sends the URL as text and the title as hashtag.
        tools.ShareToPlatform("Facebook", "http://x", "Join", "Title", "");
        Intent link = nextStarted().intent;
        assertEquals(LoginManager.FACEBOOK_APP, link.getPackage());
        assertEquals("http://x", link.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Title", link.getStringExtra(ShareDialog.EXTRA_HASHTAG));

        File image = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        facebook.getInstance().FacebookShareView("share", "http://x", "Join", image.getPath());
        Intent photo = nextStarted().intent;
        assertEquals("Joinhttp://x", photo.getStringExtra(ShareDialog.EXTRA_HASHTAG));
        List<Bitmap> photos = photo.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS);
        assertEquals(4, photos.get(0).getWidth());

        facebook.getInstance().FacebookShareView("share", "http://x", "Join", image.getPath() + ".missing");
        assertNull(nextStarted());
    }

    @Test
    public void events() {
        start();
        // FacebookLogEvent logs fb_mobile_add_to_cart with the amount as value, the product as
        // fb_content and INR as currency; FacebookStaticsEvent logs its name, a value of 1.0 and
        // its one key=value pair.
        facebook.FacebookLogEvent("p1", "c1", "coin", 50);
        facebook.FacebookStaticsEvent("level_up", "level", "3");
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag(AppEventsLogger.TAG);
        assertTrue(events.get(0).msg.startsWith("fb_mobile_add_to_cart 50.0 "));
        assertTrue(events.get(0).msg.contains("fb_content=p1"));
        assertTrue(events.get(0).msg.contains("fb_currency=INR"));
        assertEquals("level_up 1.0 level=3", events.get(1).msg);
    }

    @Test
    public void attributionIdFromTheFacebookAppWithoutAnAdvertisingId() {
        start();
        // Both getters give an empty string while no provider answers the Facebook app's
        // attribution authority, and the same aid-1 once one is registered.
        assertEquals("", facebook.FacebookGetAttributionID());
        assertEquals("", af.get_af_attributionid());
        Robolectric.setupContentProvider(AttributionIdProvider.class, "com.facebook.katana.provider.AttributionIdProvider");
        assertEquals("aid-1", facebook.FacebookGetAttributionID());
        assertEquals("aid-1", af.get_af_attributionid());
    }

    /** Plays the Facebook app's attribution id provider. */
    public static class AttributionIdProvider extends ContentProvider {
        /**
         * Answers every query with a single row whose aid column holds aid-1.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"aid"});
            cursor.addRow(new Object[]{"aid-1"});
            return cursor;
        }

        /**
         * Returning true reports the provider ready; the overrides below do nothing, since only
         * query is used.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
