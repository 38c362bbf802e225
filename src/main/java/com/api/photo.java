/*
 * Lets the game pick a picture from the camera or the gallery, optionally crop it, and send it to
 * the Cocos2d-x script layer as a Base64 JPEG string. OpenCamera and OpenGallery store the mode in
 * static fields and start an external activity. The host activity forwards results to
 * onActivityResult on the singleton from api.getInstance(), which reads those same static fields.
 * Depending on _customHead, the image is decoded at once or first sent through uCrop (camera) or
 * the system crop (gallery). Every path ends in bitmapToBase64, which shrinks and compresses the
 * image and calls the script callback.
 */
package com.api;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;

import com.king.tools;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class photo {

    /**
     * Camera output file, created fresh on each takePhoto call; before API 23 its file Uri is
     * rebuilt from this field when the camera result arrives.
     */
    private static File tempFile = null;
    /**
     * Request codes that onActivityResult switches on; uCrop results come back under
     * UCrop.REQUEST_CROP instead.
     */
    private static final int PHOTO_Camera = 1;  // 拍照requestCode
    private static final int PHOTO_Gallery = 0;  //从相册中选择requestCode
    private static final int PHOTO_Clip = 2;  //裁剪requestCode
    /**
     * FileProvider Uri handed to the camera on API 23 and later, and read back when PHOTO_Camera
     * returns.
     */
    private static Uri contentUri;
    private static Uri mSmallUri; //裁剪图片后的Uri

    /**
     * Set by OpenCamera/OpenGallery; when _customHead is 0 the picture is sent uncropped, and any
     * other value inserts a crop step.
     */
    static String Uid = "";    static int _customHead;
    /**
     * Creates a millisecond-named .png in the external cache directory and asks a camera app to
     * write its full-size capture there. Any failure, such as FileProvider rejecting the
     * authority, is only logged.
     */
    public static void takePhoto() {
        try {
            tempFile = new File(tools.getContext().getExternalCacheDir().getPath(), System.currentTimeMillis() + ".png");
            Intent open_camera_can_output_pic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                open_camera_can_output_pic.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The authority passed is the package name, so FileProvider must be registered
                // under that authority.
                contentUri = FileProvider.getUriForFile(tools.getContext(), tools.getContext().getPackageName(), tempFile);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                open_camera_can_output_pic.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                open_camera_can_output_pic.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            } else {
                open_camera_can_output_pic.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            }
            // The result comes back through the host activity as PHOTO_Camera.
            tools.getContext().startActivityForResult(open_camera_can_output_pic, PHOTO_Camera);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final int PERMISSION_CODE = 100;
    /**
     * Receives every permission result from AppActivity but acts only on PERMISSION_CODE, and only
     * checks the first grant; on denial nothing happens and no callback reaches the script.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == PERMISSION_CODE) {//PERMISSION_CODE就是一个整型常量,在申请权限时使用
            if (permissions.length > 0) {
                Log.d("PERMISSION_CODE",permissions[0]);
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               takePhoto();
            }
        }
    }

    /**
     * API level 22 and later asks ContextCompat; on earlier versions the permission is assumed
     * granted.
     */
    private static boolean checkPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return ContextCompat.checkSelfPermission(tools.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * A null uid keeps the previously stored Uid; a missing camera permission is requested, and
     * takePhoto then runs from onRequestPermissionsResult.
     */
    public static void OpenCamera(String uid,int customHead){
        _customHead = customHead;

        if(uid!=null)
        Uid=uid;
        if (checkPermission(Manifest.permission.CAMERA)) {
            takePhoto();
        } else {
            ActivityCompat.requestPermissions(tools.getContext(), new String[]{Manifest.permission.CAMERA}, PERMISSION_CODE);
        }
    }
    /**
     * Starts a picker for any image type; the chosen Uri returns in data.getData() under
     * PHOTO_Gallery.
     */
    public static void OpenGallery(String owner, int customHead){
        _customHead = customHead;
        if(owner!=null)
      Uid=owner;  Intent open_album_pic = new Intent(Intent.ACTION_PICK);
        open_album_pic.setType("image/*");
        open_album_pic.putExtra("return-data", true);
        tools.getContext().startActivityForResult(open_album_pic, PHOTO_Gallery);
    }

    /**
     * 新建临时文件作为裁剪输出，并启动系统裁剪
     */

    public void create_photo_file(Uri geted_file_uri){

        // createTempFile adds random characters between this time-based prefix and ".jpg", so
        // repeated crops in one second do not collide.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir = tools.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // mSmallUri is where the crop app writes its output; onActivityResult reads it back under
        // PHOTO_Clip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mSmallUri = FileProvider.getUriForFile(tools.getContext(), tools.getContext().getPackageName(), image);
        } else {
            mSmallUri=Uri.fromFile(image);
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(geted_file_uri, "image/*");// geted_file_uri是已经选择的图片Uri
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);// 裁剪框比例
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 420);// 输出图片大小
        intent.putExtra("outputY", 400);
        // With return-data false the cropped image is written only to mSmallUri rather than
        // returned inside the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSmallUri);
        //临时授权裁剪应用写入该Uri
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, mSmallUri));
        // The ClipData and grant flags together let the crop app write to a FileProvider Uri it
        // does not own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("outputFormat",
                (Bitmap.CompressFormat.JPEG).toString());
        tools.getContext().startActivityForResult(intent, PHOTO_Clip);
    }


    /**
     * Opens uCrop on the camera image with a square frame; it writes a millisecond-named .png into
     * the external cache, and the result arrives as UCrop.REQUEST_CROP.
     */
    public void startUCrop(Uri sourceUri) {
        Uri destinationUri=Uri.fromFile(new File(tools.getContext().getExternalCacheDir().getPath(), System.currentTimeMillis() + ".png"));

        Log.d("startUCrop",sourceUri.getEncodedPath());

        UCrop uCrop=  UCrop.of(sourceUri, destinationUri);


        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle("Tailoring");
        // Each argument sets the gestures for one uCrop tab: scale, rotate and all.
        options.setAllowedGestures(UCropActivity.SCALE,UCropActivity.ROTATE,UCropActivity.ALL);
        options.setShowCropGrid(false);
        options.setShowCropFrame(true);

        uCrop.withAspectRatio(1,1);
        uCrop.withOptions(options);
        uCrop.start(tools.getContext());
    }

    //把bitmap转换成String
    public static void bitmapToBase64(Bitmap bitmap) {

        // A null bitmap leaves result null, so no script callback runs.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                float sx = 0;
                float sy = 0;
                // Only images under 1024 pixels in both dimensions keep their size; for example,
                // 3000x2000 becomes 1200x800 at 0.4, and 1023x1024 is also scaled.
                if (width < 1024 && height < 1024) {
                    sx = 1f;
                    sy = 1f;
                } else {
                    sx = 0.4f;
                    sy = 0.4f;
                }

                Matrix matrix = new Matrix();

                matrix.setScale(sx, sy);

                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);



                bitmap2.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                //循环判断如果压缩后图片是否大于100KB,大于继续压缩,质量最低到0
                    int options=60;
                // Integer division means the loop runs while the output is at least 101 KB,
                // stepping quality 55, 50 and so on down to 0; that is at most 12 more passes,
                // after which the last output is kept whatever its size.
                while (baos.toByteArray().length / 1024 >100 && options > 0) {
                    baos.reset();//重置baos即清空baos
                    options -= 5;//每次都减少5
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, options, baos);
                }

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP keeps the text free of line breaks; the Base64 alphabet has no quote
                // characters, so the text can sit inside the single-quoted script literal below.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result != null) {

            String finalResult = result;
            ((Cocos2dxActivity)tools.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("ryyl.platform.androidTakePhotoCb('"+ finalResult +"')");
                }
            });
        }
    }

    /**
     * Opens this app's system settings page; any result returns under PERMISSION_CODE.
     */
    private void goToSetting(){
        Intent intent=new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri=Uri.fromParts("package",tools.getContext().getPackageName(),null);
        intent.setData(uri);
        tools.getContext().startActivityForResult(intent,PERMISSION_CODE);
    }
    /**
     * FileNotFoundException from openInputStream escapes from the uCrop, camera and system-crop
     * branches and is caught by the caller; the gallery branch catches it itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) throws FileNotFoundException {
        switch (requestCode) {

            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);
                Bitmap bitmap = BitmapFactory.decodeStream(tools.getContext().getContentResolver().openInputStream(resultUri));
                if(bitmap != null)bitmapToBase64(bitmap);
                }
                break;
            case PHOTO_Camera:
                if(resultCode == Activity.RESULT_OK) {
                    Uri geted_file_uri=null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    geted_file_uri= contentUri;
                } else {
                    geted_file_uri= Uri.fromFile(tempFile);
                }
                if(geted_file_uri!=null){

                    // Before API 23 the Uri comes from tempFile, which takePhoto always sets
                    // before starting the camera.
                    if(_customHead==0){
                        //照相，得到一个头像

                        Bitmap bitmap = BitmapFactory.decodeStream(tools.getContext().getContentResolver().openInputStream(geted_file_uri));
                        if(bitmap != null)bitmapToBase64(bitmap);
                    }
                  else {
                        startUCrop( geted_file_uri);
                    }
                }
                }
                break;
            case PHOTO_Gallery:

                if (resultCode == Activity.RESULT_OK) {
                    // Gallery images in mode 0 are sent without cropping; otherwise they go to the
                    // system crop, whose result arrives under PHOTO_Clip.
                    if(_customHead==0){
                        Uri geted_file_uri=data.getData();
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeStream(tools.getContext().getContentResolver().openInputStream(geted_file_uri));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if(bitmap != null)bitmapToBase64(bitmap);
                    }
                     else{
                        create_photo_file(data.getData());
                    }
                }

                break;
            case PHOTO_Clip:
                if (resultCode == Activity.RESULT_OK) {
                    if (mSmallUri != null) {

                        Bitmap bitmap = BitmapFactory.decodeStream(tools.getContext().getContentResolver().openInputStream(mSmallUri));
                        // A failed decode passes null, which bitmapToBase64 ignores.
                        bitmapToBase64(bitmap);
                    }
                }
                break;
        }
    }
}
