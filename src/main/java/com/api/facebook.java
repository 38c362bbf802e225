/*
 * Connects Facebook login, Graph profile lookup, sharing and app-event logging to a Cocos2d-x
 * JavaScript layer. fb_init must be called on the singleton with an Activity before anything else,
 * because it creates the event logger, the callback manager and the share dialog. The host
 * activity must pass its results to onActivityResult, or the login and share callbacks never fire.
 * Login outcomes and profile data go back to JavaScript as script strings evaluated on the GL
 * thread through the bridge. The static isLogin flag set by FacebookLogin decides whether profile
 * data is delivered as a login or as a bind.
 */
package com.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.king.tools;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class facebook {

    /**
     * This content provider is queried for an attribution ID only when no advertising ID could be
     * read.
     */
    public static final Uri ATTRIBUTION_ID_CONTENT_URI =
        Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";

    /**
     * The login and share callbacks share this manager. It stays null until fb_init runs, so
     * onActivityResult depends on that call.
     */
    private CallbackManager callbackManager = null;
    private static ShareDialog shareDialog;
    private static AppEventsLogger logger = null;
    private String shareUrl = "";
    private String shareContent = "";

    /**
     * FacebookLogin sets this from its loginType, and it is read when profile data arrives. It
     * starts as true and keeps its previous value when the type is neither "login" nor "bind".
     */
    private static boolean isLogin = true; //是否是登录

    private static facebook instance;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static facebook getInstance() {
        if (null == instance) {
            instance = new facebook();
        }
        return instance;
    }

    public void fb_init(Activity context) {
        logger = AppEventsLogger.newLogger(context);
        callbackManager = CallbackManager.Factory.create();
        // All three login outcomes go to loginCB, and cancel and error are both reported as false.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginCB(true);
            }

            @Override
            public void onCancel() {
                loginCB(false);
            }

            @Override
            public void onError(FacebookException error) {
                loginCB(false);
            }
        });
        shareDialog = new ShareDialog(context);
        // Share results are received and ignored. The dialog registers with the same callback
        // manager so that onActivityResult can complete its flow.
        shareDialog.registerCallback(
            callbackManager,
            new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                }
            });

    }


    /**
     * Tries the Google advertising ID first, then the Facebook attribution provider, and returns
     * an empty string when neither gives a value. getAdvertisingIdInfo blocks and throws when
     * called on the main thread; any such failure is caught and falls through to the provider
     * query.
     */
    public static String FacebookGetAttributionID() {
        String strGoogleID = "";
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(tools.getContext());
            strGoogleID = idInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ("".equals(strGoogleID) || strGoogleID == null) {
            String[] projection = {ATTRIBUTION_ID_COLUMN_NAME};
            Cursor c = tools.getContext().getContentResolver()
                .query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
            // When the provider is missing or has no rows, the method returns an empty string at
            // once and closes the cursor if one exists.
            if (c == null || !c.moveToFirst()) {
                if (c != null) c.close();
                return "";
            }
            // If the read fails, strGoogleID keeps its earlier empty or null value, and the null
            // check below turns it into an empty string.
            try {
                strGoogleID = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
            } catch (Exception e) {
            }
            c.close();
        }

        if (strGoogleID == null) strGoogleID = "";
        return strGoogleID;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The JavaScript callback receives the boolean as a quoted string, for example
     * ryyl.platform.loginToFacebookCB('true'). The call is posted to the GL thread, where the
     * Cocos2d-x bridge evaluates script.
     */
    public void loginCB(final boolean isSuccess) {
        Cocos2dxActivity context = (Cocos2dxActivity) tools.getContext();
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("ryyl.platform.loginToFacebookCB('" + isSuccess + "')");
            }
        });
    }

    private static void uninstallCB() {
        Cocos2dxActivity context = (Cocos2dxActivity) tools.getContext();
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("ryyl.platform.uninstallFBCB()");
            }
        });
    }

    /**
     * If the Facebook app is not installed, only the uninstall callback is sent and no login
     * starts.
     */
    public static void FacebookLogin(String loginType) {
        if(!isInstallFacebook()){
            uninstallCB();
            return;
        }

        if(loginType.equals("login")){
            //登录
            isLogin = true;
        }else if(loginType.equals("bind")){
            //绑定
            isLogin = false;
        }
        // Only the public_profile read permission is requested. The result arrives through the
        // callback registered in fb_init, which then calls loginCB.
        LoginManager.getInstance().logInWithReadPermissions(tools.getContext(), Arrays.asList("public_profile"));
    }

    /**
     * Finds the app by its package name. A missing package throws NameNotFoundException, which
     * becomes false.
     */
    private static boolean isInstallFacebook(){
        try {
            tools.getContext().getPackageManager().getApplicationInfo("com.facebook.katana",0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 转义单引号字符串中的特殊字符，避免破坏 JS 语句
    private static String jsEscape(String value) {
        // Backslashes are escaped first so the backslashes added before quotes are not doubled
        // again; for example O'Neil becomes O\'Neil inside the single-quoted JavaScript argument.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Uses the SDK's current access token and asks Graph for the listed fields. Once the
     * asynchronous response arrives, it passes the business token, name, picture URL and id to
     * JavaScript.
     */
    public static void FacebookLoginCB(String token) {
        Bundle params = new Bundle();
        params.putString("fields", "id,token_for_business,name,gender,picture");
        GraphRequest request = GraphRequest.newMeRequest(
            AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // When the response object is null, as on a failed request, nothing is sent
                    // back to JavaScript.
                    if (object != null) {
                        try {
                            final String fbId = object.getString("id");
                            final String fbName = object.getString("name");
                            final String fb_business = object.getString("token_for_business");
                            final String fbHeadImg;
                            // The picture URL is optional, and a missing picture or data object
                            // gives an empty string. A missing id, name or token_for_business
                            // throws JSONException instead.
                            JSONObject picture = object.optJSONObject("picture");
                            if(picture != null){
                                JSONObject data = picture.optJSONObject("data");
                                if(data != null){
                                    fbHeadImg = data.getString("url");
                                }else{
                                    fbHeadImg = "";
                                }
                            }else{
                                fbHeadImg = "";
                            }
                            Cocos2dxActivity context = (Cocos2dxActivity) tools.getContext();
                            context.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(isLogin){ //是登录
                                       // The arguments are escaped and single-quoted in the order
                                       // business token, name, picture URL, id, and the bind
                                       // variant uses the same order.
                                       Cocos2dxJavascriptJavaBridge.evalString("ryyl.platform.getFacebookUserInfoToLogin('"+jsEscape(fb_business)+"','" + jsEscape(fbName) + "', '"+jsEscape(fbHeadImg)+"', '" + jsEscape(fbId) + "')");
                                    }else{ //是绑定
                                        Cocos2dxJavascriptJavaBridge.evalString("ryyl.platform.getFacebookUserInfoToBind('"+jsEscape(fb_business)+"','" + jsEscape(fbName) + "', '"+jsEscape(fbHeadImg)+"', '" + jsEscape(fbId) + "')");
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            });
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * An image path selects a photo share, otherwise a link share. touser only affects the link
     * branch, which opens the dialog only for "share" when the dialog can show link content.
     */
    public void FacebookShareView(String touser, String url, String content, String imgUrl) {
        shareUrl = url;
        shareContent = content;
        if(imgUrl != null && !imgUrl.equals("")){ //是分享图片
            // For photo shares the URL is appended to the content, and the combined text becomes
            // the hashtag.
            shareContent = content + url;
            try {
                // The image is read from a local file path and decoded to a bitmap. Any exception
                // while reading, decoding or showing is caught, and then no dialog appears.
                InputStream inputStream = new FileInputStream(imgUrl);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();

                SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag(shareContent)
                        .build())
                    .build();
                shareDialog.show(photoContent);

            } catch (Exception e) {
            }
        }else { //是分享链接
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareUrl))
                .setShareHashtag(new ShareHashtag.Builder()
                    .setHashtag(shareContent)
                    .build())
                .build();
            if (touser.equals("share") && ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog.show(linkContent);
            }
        }
    }

    /**
     * Logs an add-to-cart event whose value is the integer value cast to float, with the currency
     * fixed to INR; valueType is not added to the parameters. The static logger is set only by
     * fb_init, so that call must come first.
     */
    public static void FacebookLogEvent(String productId, String contentId, String valueType, int value) {
        Bundle params = new Bundle();
        params.putString("fb_content", productId);
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", "product");
        params.putString("fb_currency", "INR");
        logger.logEvent("fb_mobile_add_to_cart", (float) value, params);
    }

    /**
     * Logs eventName with a value of 1 and a single parameter built from key and value, again
     * through the logger that fb_init creates.
     */
    public static void FacebookStaticsEvent(String eventName, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        logger.logEvent(eventName, 1, params);
    }

}
