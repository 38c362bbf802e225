/*
 * Starts the AppsFlyer SDK with a key read from string resources and keeps the campaign, ad set,
 * ad and status values from its conversion callback in static fields, which the static getters
 * read later. init must run first: it stores the Application that the ID, dev-token and
 * attribution-id getters use. Until the conversion callback fires, the advertisement and status
 * getters return empty strings.
 */
package com.api;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.kingrummy.sgame.R;

import java.util.Map;

public class af {
    private static Application ctx;
    /**
     * These four strings start empty and only the conversion callback overwrites them, so callers
     * see empty values until attribution data arrives.
     */
    private static String adCampaignId = "";
    private static String afAdsetId = "";
    private static String adAdId = "";
    private static String afStatus = "";

    public  void init(Application ctx) {
        af.ctx = ctx;
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Each field accepts several alias keys, and every match overwrites the field.
                // When more than one alias is present, the one the map iterates last wins.
                for (String attrName : conversionData.keySet()) {
                    if (conversionData.get(attrName) != null && "" != conversionData.get(attrName)) {
                        if (attrName.equals("af_c_id") || attrName.equals("fb_campaign_id") || attrName.equals("campaign_id"))
                            adCampaignId = (String) conversionData.get(attrName);
                        if (attrName.equals("af_adset_id") || attrName.equals("fb_adset_id") || attrName.equals("adset_id"))
                            afAdsetId = (String) conversionData.get(attrName);
                        if (attrName.equals("af_ad_id") || attrName.equals("fb_adgroup_id") || attrName.equals("adgroup_id") || attrName.equals("ad_id"))
                            adAdId = (String) conversionData.get(attrName);
                        if (attrName.equals("af_status")) afStatus = (String) conversionData.get(attrName);
                    }
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };

        // init registers the resource key and the conversion listener, and start then begins
        // tracking for this Application.
        AppsFlyerLib.getInstance().init(
            ctx.getResources().getString(R.string.af_key), conversionListener, ctx);
        AppsFlyerLib.getInstance().start(ctx);
    }

    public static String GetAppsFlyerID() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
    }

    /**
     * Returns an empty string when init has not stored an Application, instead of reading
     * resources.
     */
    public static String GetAppsFlyerDevToken() {
        if (ctx != null) {
            return ctx.getResources().getString(R.string.af_key);
        }
        return "";
    }

    /**
     * Joins ad set, ad and campaign IDs in that order with ";;;", so ad set 12, ad 34 and no
     * campaign give "12;;;34;;;".
     */
    public static String GetAdvertisementInfo() {
        return afAdsetId + ";;;" + adAdId + ";;;" + adCampaignId;
    }

    /**
     * A null status becomes an empty string, so this getter always returns a non-null value.
     */
    public static String GetAppsFlyerStatus() {
        if (afStatus == null) {
            afStatus = "";
        }
        return afStatus;
    }


    /**
     * A null attribution ID from the SDK is turned into an empty string before it is returned.
     */
    public static String get_af_attributionid()
    {
        String attributionId =  AppsFlyerLib.getInstance().getAttributionId(ctx);
        if (attributionId == null)
        {
            attributionId = "";
        }
        return attributionId;
    }
}
