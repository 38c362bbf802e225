// Stand-in for the Facebook SDK's ShareDialog (Facebook's share service can't be had here): show() starts,
// for result, a share Intent for the Facebook app carrying the link, the hashtag and the photos. The app's
// answer: RESULT_OK succeeds, RESULT_CANCELED cancels, anything else is an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final int REQUEST_CODE = LoginManager.REQUEST_CODE + 1;
    public static final String EXTRA_HASHTAG = "hashtag";
    public static final String EXTRA_PHOTOS = "photos";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here; the SDK answers whether the Facebook app or its web dialog can show that
     * content type.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("share failed: " + resultCode));
                }
            }
        });
    }

    /**
     * Targets only the Facebook app, with no web fallback as in the SDK, so without that app
     * startActivityForResult throws ActivityNotFoundException.
     */
    public void show(ShareContent content) {
        Intent share = new Intent(Intent.ACTION_SEND).setPackage(LoginManager.FACEBOOK_APP);
        if (content.getShareHashtag() != null) {
            share.putExtra(EXTRA_HASHTAG, content.getShareHashtag().getHashtag());
        }
        if (content instanceof ShareLinkContent) {
            share.setType("text/plain").putExtra(Intent.EXTRA_TEXT, String.valueOf(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Bitmap> photos = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                photos.add(photo.getBitmap());
            }
            share.setType("image/*").putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
        }
        activity.startActivityForResult(share, REQUEST_CODE);
    }
}
