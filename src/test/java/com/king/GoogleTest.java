/*
 * Checks the location and install-referrer parts of the google bridge under Robolectric. openGPS
 * starts the app and expects a permission request with code 10001; the location tests then hand
 * the app a permission result through onRequestPermissionsResult and inspect the listeners
 * registered with the shadow LocationManager. The status test calls a GPSLocationListener
 * directly. The referrer test registers a Play Store package and a bound service before starting
 * the activity a second time.
 */
package com.king;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;

import com.api.google;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoogleTest extends AppHost {
    /**
     * After OpenGPS the last permission request must use code 10001, which the tests reuse in
     * their replies.
     */
    private ShadowActivity.PermissionsRequest openGPS() {
        start();
        google.OpenGPS();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(10001, request.requestCode);
        return request;
    }

    @Test
    public void locationFromTheNetworkWhenGpsHasNoFix() {
        ShadowActivity.PermissionsRequest request = openGPS();
        // The permissions are granted both in the shadow application and in the result array,
        // whose zero entries equal PERMISSION_GRANTED.
        shadowOf(app.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        app.onRequestPermissionsResult(10001, request.requestedPermissions, granted);
        idle();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Exactly one listener on the network provider is expected after the grant.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(77.2);
        fix.setLatitude(28.6);
        // A network fix with longitude 77.2 and latitude 28.6 comes back from GetLocation as
        // "77.2,28.6", longitude first.
        locations.simulateLocation(fix);
        idle();
        assertEquals("77.2,28.6", google.GetLocation());
        assertTrue(google.isEnabledGPS());

        // Stopping the tracker removes every listener it registered.
        api.Gps_instance().stop();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void refusedPermissionStartsNothing() {
        ShadowActivity.PermissionsRequest request = openGPS();
        int[] refused = new int[request.requestedPermissions.length];
        // Every entry set to PERMISSION_DENIED must leave no listener and GPS reported as off.
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        app.onRequestPermissionsResult(10001, request.requestedPermissions, refused);
        idle();
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        assertFalse(google.isEnabledGPS());
        // OpenGPSSetting then opens the system location source settings.
        google.OpenGPSSetting();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().intent.getAction());
    }

    @Test
    public void providerStatusMapsToGpsStatusCodes() {
        final List<Integer> codes = new ArrayList<>();
        google.GPSLocationListener listener = new google.GPSLocationListener(new api.GPS_Interface() {
            @Override
            public void UpdateGPSProviderStatus(int gpsStatus) {
                codes.add(gpsStatus);
            }

            @Override
            public void UpdateLocation(Location location) {
            }

            @Override
            public void UpdateStatus(String provider, int status, Bundle extras) {
            }
        });
        // Each callback maps to one code: enabled, disabled, then the three LocationProvider
        // states; status 99 is none of them and adds nothing, so six calls give five codes.
        listener.onProviderEnabled("gps");
        listener.onProviderDisabled("gps");
        listener.onStatusChanged("gps", LocationProvider.OUT_OF_SERVICE, null);
        listener.onStatusChanged("gps", LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        listener.onStatusChanged("gps", LocationProvider.AVAILABLE, null);
        listener.onStatusChanged("gps", 99, null);
        assertEquals(Arrays.asList(google.GPS_STATUS.GPS_ENABLED, google.GPS_STATUS.GPS_DISABLED, google.GPS_STATUS.GPS_OUT_OF_SERVICE,
            google.GPS_STATUS.GPS_TEMPORARILY_UNAVAILABLE, google.GPS_STATUS.GPS_AVAILABLE), codes);
    }

    @Test
    public void installReferrerFromThePlayStore() throws Exception {
        start();
        // With no Play Store referrer service registered the string is empty.
        assertEquals("", google.getGoogleReferrerStr());

        Application application = RuntimeEnvironment.getApplication();
        // Registers the Play Store package, an exported service answering the
        // BIND_GET_INSTALL_REFERRER_SERVICE action, and the binder it returns, so binding from the
        // app reaches the stub below.
        ComponentName store = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        info.versionCode = 80837300;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.android.vending";
        ServiceInfo service = new ServiceInfo();
        service.packageName = store.getPackageName();
        service.name = store.getClassName();
        service.applicationInfo = info.applicationInfo;
        service.exported = true;
        packages.installPackage(info);
        packages.addOrUpdateService(service);
        packages.addIntentFilterForService(store, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(application).setComponentNameAndServiceForBindService(store, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=x");
                answer.putLong("referrer_click_timestamp_seconds", 111L);
                answer.putLong("install_begin_timestamp_seconds", 222L);
                return answer;
            }
        });
        // A second start() is needed for the app to pick up the newly registered service.
        start();
        // The JSON renames the keys: install_referrer becomes referrerUrl and the two timestamps
        // become clickTime and installTime, with isLaunched false.
        JSONObject referrer = new JSONObject(google.getGoogleReferrerStr());
        assertEquals("utm_source=x", referrer.getString("referrerUrl"));
        assertEquals(111L, referrer.getLong("clickTime"));
        assertEquals(222L, referrer.getLong("installTime"));
        assertFalse(referrer.getBoolean("isLaunched"));
    }
}
