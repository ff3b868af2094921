/*
 * Asks the authorization endpoint for a verdict and turns its JSON reply into an error code for
 * the caller. The URL comes from AssetUtil when the object is built. authenticate issues a GET
 * through NetUtil, decodes the body with the charset the response reports, and reads info.error.
 * On the way, a refresh_time found under detail and cfg is passed to NetUtil's shared traffic
 * updater as its new interval.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.tencentmap.mapsdk.maps.model.NetUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthChecker {

    /**
     * Empty until the constructor replaces it with AssetUtil's auth URL.
     */
    private String url = "";

    public AuthChecker() {

        url = AssetUtil.getAuthUrl();

    }

    /**
     * Returns info.error from the reply. Returns null when the request throws, when the response
     * or its body is null, when the body is not valid JSON, or when info.error is absent;
     * AuthScheduler treats null as no answer.
     */
    public Integer authenticate() {
        Integer iErrorCode = null;
        NetUtil.NetResponse2 resp = null;
        try {
            resp = NetUtil.doGet2(url);
        } catch (Exception e) {
            return iErrorCode;
        }

        if (resp == null || resp.bytResponse == null)
            return iErrorCode;

        String codingType = resp.strCharset;
        byte[] resultData = resp.bytResponse;
        String strJson = null;
        try {
            strJson = new String(resultData, codingType);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        JSONObject root = null;
        try {
            root = new JSONObject(strJson);
        } catch (JSONException e) {

            return iErrorCode;
        }
        JSONObject jsonDetail = null;
        JSONObject jsonCfg = null;
        JSONObject jsonRtt = null;
        // -1 marks that no refresh_time was read, so the traffic interval is left unchanged.
        int itimeInterval = -1;
        try {
            jsonDetail = root.getJSONObject("detail");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (jsonDetail != null) {
            try {
                jsonCfg = jsonDetail.getJSONObject("cfg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonCfg != null) {
            try {
                jsonRtt = jsonCfg.getJSONObject("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonRtt != null) {
            try {
                itimeInterval = jsonRtt.getInt("refresh_time");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (NetUtil.trafficUpdater != null && itimeInterval != -1) {

                NetUtil.trafficUpdater.setTrafficInterval(itimeInterval);
                NetUtil.DidiTrafficUpdateTime = itimeInterval;
            }
        }

        try {
            iErrorCode = root.getJSONObject("info").getInt("error");
        } catch (JSONException e) {

            return iErrorCode;
        }
        return iErrorCode;
    }

}
