/*
 * Holds lazily created single instances of the location, af and photo handlers that AppActivity
 * and the photo flow share. It also offers AES/CBC/PKCS5Padding string encryption with a fixed IV
 * and Base64 text, where any failure is logged and turns into a null result. GPS_Interface is the
 * callback contract for location status and position updates.
 */
package com.king;

import android.location.Location;
import android.os.Bundle;

import com.api.af;
import com.api.google;
import com.api.photo;
import com.google.android.gms.common.util.Base64Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class api {
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";//默认的加密算法
    private static final String KEY_ALGORITHM = "AES";
    private static google gps_instance;
    private static af af_instance;
    private static photo photo_instance;

    public static google Gps_instance(){
        if(gps_instance==null)
            gps_instance=new google();
        return gps_instance;
    }
    public static af af_instance(){
        if(af_instance==null)
            af_instance=new af();
        return af_instance;
    }
    /**
     * Returns the one photo handler whose onActivityResult and onRequestPermissionsResult
     * AppActivity calls.
     */
    public static photo getInstance(){
        if(photo_instance==null)
            photo_instance=new photo();
        return photo_instance;
    }

    private static final String iv="1234567812345678";
    /**
     * The key's bytes must be 16, 24 or 32 long or init throws and null is returned; PKCS5 padding
     * means a 5-byte input gives 16 bytes of ciphertext and a 16-byte input gives 32.
     */
    public static String encrypt(String content, String key) {

        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE,new SecretKeySpec(key.getBytes(), KEY_ALGORITHM), new IvParameterSpec(iv.getBytes()));
            byte[]  result= cipher.doFinal(content.getBytes());
            return Base64Utils.encode(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses encrypt with the same key and IV; bad Base64, a wrong key or corrupt padding all
     * yield null.
     */
    public static String decrypt(String content, String key) {
        try {
            byte[]  encryptedBytes= Base64Utils.decode(content);

                Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), KEY_ALGORITHM), new IvParameterSpec(iv.getBytes()));

                byte[] resultBytes = cipher.doFinal(encryptedBytes);
                // Both sides use the platform default charset, so text round-trips only between
                // systems that share it.
                return new String(resultBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callbacks for location status and position changes.
     */
    public interface GPS_Interface{
        void UpdateGPSProviderStatus(int gpsStatus);
        void UpdateLocation(Location location);
        void UpdateStatus(String provider, int status, Bundle extras);
    }
}
