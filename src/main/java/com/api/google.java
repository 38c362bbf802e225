/*
 * Provides device location and the Play install referrer to the rest of the app. init stores the
 * LocationManager, selects the GPS provider with a 10 s and 100 m update threshold, and starts the
 * referrer lookup. start then checks permissions, passes the last known location to the listener
 * and registers for updates. Updates go through GPSLocationListener into an api.GPS_Interface. The
 * default MyGpsListener keeps the latest fix for GetLocation, and when GPS gives no location it
 * switches to the network provider and restarts through isEnabledGPS.
 */
package com.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.king.api;
import com.king.tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class google {

    /**
     * Adapts the platform LocationListener callbacks to an api.GPS_Interface and turns provider
     * enable, disable and status changes into GPS_STATUS codes.
     */
    public static class GPSLocationListener implements LocationListener{

        public GPSLocationListener(api.GPS_Interface gpsi){
            listener = gpsi;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.UpdateLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.UpdateGPSProviderStatus(GPS_STATUS.GPS_DISABLED);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.UpdateGPSProviderStatus(GPS_STATUS.GPS_ENABLED);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // The raw status is passed on first, then a mapped GPS_STATUS code. A status value not
            // listed below produces no mapped call.
            listener.UpdateStatus(provider, status, extras);

            switch (status) {
                case LocationProvider.AVAILABLE:
                    listener.UpdateGPSProviderStatus(GPS_STATUS.GPS_AVAILABLE);
                    break;

                case LocationProvider.OUT_OF_SERVICE:
                    listener.UpdateGPSProviderStatus(GPS_STATUS.GPS_OUT_OF_SERVICE);
                    break;

                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    listener.UpdateGPSProviderStatus(GPS_STATUS.GPS_TEMPORARILY_UNAVAILABLE);
                    break;
            }
        }
        private api.GPS_Interface listener;
    }

    private static final String NETWORK_LOCATION_NAME = "network";//使用网络定位（WIFI，基站定位）
    private static final String GPS_LOCATION_NAME = "gps";  //使用Gps定位（适合走动情况）



    /**
     * On Android M and later each entry is checked in turn. Any missing entry triggers a request
     * for the whole array under request code 10001, which onRequestPermissionsResult matches.
     */
    private static String[] permissions =
        {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.INTERNET"};

    private static long mMinTime; // 更新的最小时间
    private static float mMinDistance; // 更新的最小距离
    private static LocationManager locationManager; // 系统LocationManager对象
    private static String mLocateType; // 定位的形式（gps或network）

    private static GPSLocationListener mGPSLocation; // 自定义的GPSLocationListener类对象
    private static boolean isGpsEnabled; // GPS是否允许用户提供可用数据
    private static boolean isOpenGps;

    /**
     * Holds the last non-null fix seen by MyGpsListener, and stays null until the first one
     * arrives.
     */
    private static Location mLocation = null;

    /**
     * Keeps the last formatted position, so GetLocation returns it even while no new fix exists;
     * it starts empty.
     */
    private static String gpsJsonStr = "";

    /**
     * The referrer callback fills this. It stays empty until a connection succeeds and the details
     * are read.
     */
    private static String google_referrer_str = "";

    public void init(Activity context) {
        //获取LocationManager
        locationManager =
            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //初始参数
        mLocateType = google.GPS_LOCATION_NAME;
        isOpenGps = true;
        // These values become the minimum interval of 10000 ms and the minimum distance of 100 m
        // between updates passed to requestLocationUpdates.
        mMinTime = 10000;
        mMinDistance = 100F;

        //启动InstallReferrerClient
        startGetReferrer(context);
    }

    /**
     * 初始化定位服务
     */
    public void start(api.GPS_Interface nativeListener, boolean openGPS) {
        isOpenGps = openGPS;

        //初始GPSLocationListener类对象,先停掉已注册的
        stop();
        // stop runs first with the previous listener, so at most one listener from this class
        // stays registered when the new one replaces it.
        mGPSLocation = new GPSLocationListener(nativeListener);

        // On M and later, missing permissions lead to a request and an early return, and a later
        // grant restarts through onRequestPermissionsResult. Below M, a disabled GPS provider
        // opens location settings instead when isOpenGps is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(tools.getContext(), permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permissions[i]);
                }
            }
            if (permissionList.size() > 0) {
                ActivityCompat
                    .requestPermissions(tools.getContext(), permissions, 10001);
                return;
            }
        } else {
            isGpsEnabled = locationManager.isProviderEnabled(GPS_LOCATION_NAME);
            if (!isGpsEnabled && isOpenGps) {
                //打开地理位置设置
                OpenGPSSetting();
                return;
            }
            // Below M, the method returns without registering when neither location permission is
            // held.
            if (ActivityCompat
                .checkSelfPermission(tools.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(tools.getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // The last known fix is passed through the listener at once. A null fix here makes
        // MyGpsListener fall back to the network provider.
        Location location = locationManager.getLastKnownLocation(mLocateType);
        mGPSLocation.onLocationChanged(location);
        // 注册一次Listener
        locationManager.requestLocationUpdates(mLocateType, mMinTime, mMinDistance,
            mGPSLocation);
    }

    /**
     * Only the first grant result is checked, and it belongs to ACCESS_FINE_LOCATION, the first
     * entry requested. The no-argument start then runs with a new MyGpsListener and the stored
     * isOpenGps.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults == null || grantResults.length <= 0) {
            return;
        }
        switch (requestCode) {
            case 10001:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    start();
                }
                break;
            default:
        }
    }

    public void start(){
        start(new MyGpsListener(), isOpenGps);
    }

    /**
     * Returns quietly when there is no context, no location permission, no manager or no listener
     * yet.
     */
    public void stop() {
        if (tools.getContext() == null) return;

        if (ActivityCompat
            .checkSelfPermission(tools.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(tools.getContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationManager == null || mGPSLocation == null) {
            return;
        }
        try {
            locationManager.removeUpdates(mGPSLocation);
        } catch (IllegalArgumentException e) {
            // Prevent java.lang.IllegalArgumentException: no listener registered error.
        }
    }

    /**
     * 判断定位是否可用且权限已授予，可用时重新启动定位
     */
    public static boolean isEnabledGPS() {
        // 如果GPS处于启用状态或网络与基站已启用状态则表示可用
        boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // On M and later, availability also requires every entry in permissions to be granted, so
        // a missing INTERNET grant also counts as unavailable.
        if (isEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                boolean needcheck =
                    ContextCompat.checkSelfPermission(tools.getContext(), permissions[i]) !=
                        PackageManager.PERMISSION_GRANTED;
                if (needcheck) {
                    permissionList.add(permissions[i]);
                }
            }
            if (permissionList.size() > 0) {
                isEnabled = false;
            } else {
                isEnabled = true;
            }

        }
        // When location is usable, the UI thread stops and restarts location on
        // api.Gps_instance(), which picks up the current mLocateType.
        if (isEnabled) {
            tools.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    api.Gps_instance().stop();
                    api.Gps_instance().start();
                }
            });
        }
        return isEnabled;
    }

    /**
     * 获取位置
     */
    public static String GetLocation() {
        // Formats longitude before latitude, joined by a comma, for example 77.2,28.6. With no fix
        // yet it returns the previous string, which starts empty.
        if(mLocation != null){
            gpsJsonStr = mLocation.getLongitude() + "," + mLocation.getLatitude();
        }
        return gpsJsonStr;
    }

    /**
     * 打卡GPS设置页面
     */
    public static void OpenGPSSetting() {
        // Only above API level 15 does this open the location settings screen, through
        // startActivityForResult with request code 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Intent intent =
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            tools.getContext().startActivityForResult(intent, 0); //不带数据
        }
    }

    /**
     * Posts the no-argument start of api.Gps_instance() to the UI thread.
     */
    public static void OpenGPS() {
        tools.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                api.Gps_instance().start();
            }
        });
    }

    /**
     * Codes for UpdateGPSProviderStatus: 0 and 1 report the provider switch, and 2 to 4 report
     * hardware availability.
     */
    public class GPS_STATUS {
        //GPS 开关状态
        public static final int GPS_ENABLED = 0;
        public static final int GPS_DISABLED = 1;
        //GPS 硬件状态
        public static final int GPS_OUT_OF_SERVICE = 2;//GPS硬件不可用
        public static final int GPS_TEMPORARILY_UNAVAILABLE = 3;//GPS硬件暂时不可用
        public static final int GPS_AVAILABLE = 4;//GPS硬件可用
    }

    class MyGpsListener implements api.GPS_Interface{

        @Override
        public void UpdateLocation(Location location) {
            if (null == location) {
                // GPS 未获取到位置时改用网络定位
                if (mLocateType == GPS_LOCATION_NAME) {
                    mLocateType = google.NETWORK_LOCATION_NAME;
                    // isEnabledGPS restarts location with the network provider if providers and
                    // permissions allow it.
                    api.Gps_instance().isEnabledGPS();
                }
            } else {
                mLocation = location;
            }
        }

        @Override
        public void UpdateGPSProviderStatus(int gpsStatus) {
        }

        @Override
        public void UpdateStatus(String provider, int status, Bundle extras) {
        }
    };


    /**
     * Logs the stored referrer JSON and returns it, or returns an empty string when it is null.
     */
    public static String getGoogleReferrerStr(){
        if(google_referrer_str == null){
            return "";
        }
        Log.d("GoogleReferrer", "google_referrer_str:" + google_referrer_str);
        return google_referrer_str;
    }

    /**
     * Connects asynchronously. The string is filled only on an OK response, and the connection is
     * ended after reading whether or not the read succeeded.
     */
    private void startGetReferrer(Activity context) {
        //初始化InstallReferrerClient
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        //开始链接
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        Log.d("Referrer", "response OK");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            //这里是解析谷歌请求的数据
                            ReferrerDetails response;
                            response = referrerClient.getInstallReferrer();
                            //这里将referral url解析出来...
                            jsonObject.put("referrerUrl", response.getInstallReferrer());
                            //这里是解析的点击和安装的数据
                            jsonObject.put("clickTime", response.getReferrerClickTimestampSeconds());
                            // Both timestamps are in seconds as ReferrerDetails reports them, and
                            // isLaunched holds the Play Instant parameter.
                            jsonObject.put("installTime", response.getInstallBeginTimestampSeconds());
                            jsonObject.put("isLaunched", response.getGooglePlayInstantParam());

                            String referrerStr = jsonObject.toString();
                            Log.d("Referrer", "referrerStr:" + referrerStr);

                            google_referrer_str = referrerStr;

                            // 获取完所有数据之后最后一定要调用关闭连接
                            referrerClient.endConnection();

                        } catch (Exception e) {
                            Log.d("Referrer", "getdata error");
                            referrerClient.endConnection();
                        }
                        break;
                    // Unsupported or unavailable responses are only logged, and the referrer
                    // string stays empty.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        //注意api不一定可用
                        Log.d("Referrer", "response FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.d("Referrer", "response SERVICE_UNAVAILABLE");
                        // Connection could not be established
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

}
