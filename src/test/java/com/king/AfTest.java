/*
 * Checks that starting the app fetches conversion data from a loopback attribution server and
 * exposes it through af: the status, advertisement ids joined by ";;;", a stable id and the dev
 * key from resources. Each test sets the server URL property only until the first answer arrives,
 * then clears it in finally so other tests start without it.
 */
package com.king;

import android.net.Uri;

import com.api.af;
import com.kingrummy.sgame.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AfTest extends AppHost {
    @Test
    public void conversionDataFromTheAttributionServer() throws Exception {
        System.setProperty("appsflyer.server.url", serve(
            "{\"af_status\":\"Non-organic\",\"af_adset_id\":\"11\",\"af_ad_id\":\"22\",\"af_c_id\":\"33\"}") + "/conversion");
        try {
            start();
            await(() -> !af.GetAppsFlyerStatus().isEmpty());
        } finally {
            System.clearProperty("appsflyer.server.url");
        }
        // Ids come out as adset;;;ad;;;campaign, so af_adset_id 11, af_ad_id 22 and af_c_id 33
        // give 11;;;22;;;33.
        assertEquals("11;;;22;;;33", af.GetAdvertisementInfo());
        assertEquals("Non-organic", af.GetAppsFlyerStatus());
        String id = af.GetAppsFlyerID();
        assertFalse(id.isEmpty());
        assertEquals(id, af.GetAppsFlyerID());
        assertEquals(app.getString(R.string.af_key), af.GetAppsFlyerDevToken());
        // The last request the server saw must carry the dev key, the package and that same id as
        // query parameters.
        Uri request = Uri.parse(lastRequest.toString());
        assertEquals(app.getString(R.string.af_key), request.getQueryParameter("devkey"));
        assertEquals("com.kingrummy.sgame", request.getQueryParameter("app_id"));
        assertEquals(id, request.getQueryParameter("uid"));
    }

    @Test
    public void genericKeysFillTheirOwnFields() throws Exception {
        System.setProperty("appsflyer.server.url", serve(
            "{\"af_status\":\"Organic\",\"adset_id\":\"11\",\"ad_id\":\"22\",\"campaign_id\":\"33\"}"));
        try {
            start();
            await(() -> af.GetAppsFlyerStatus().equals("Organic"));
        } finally {
            System.clearProperty("appsflyer.server.url");
        }
        // The unprefixed adset_id, ad_id and campaign_id keys fill the same three slots in the
        // same order.
        assertEquals("11;;;22;;;33", af.GetAdvertisementInfo());
    }
}
