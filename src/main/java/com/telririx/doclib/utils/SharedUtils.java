/*
 * Keeps app settings and session values in one private SharedPreferences file named by PROJECT,
 * with each setter paired with a getter that reads the same key. Setters open an editor, write one
 * value and call commit(), which writes synchronously on the calling thread; its boolean result is
 * discarded. Getters return a default when the key is absent. The string getters for endpoints and
 * image suffixes also fall back to a built-in constant when the stored value is empty, so storing
 * an empty string restores the default. The static sharedPreferences field is touched by every
 * method, and the customer stamp list is kept as a Gson JSON string.
 */
package com.telririx.doclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.longtu.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members, so callers use it without an instance; each method takes a Context only
 * to reach the preferences file.
 */
public class SharedUtils {

    /**
     * Handle to the PROJECT file, shared by all methods and reassigned by most of them, so it
     * holds whatever the last call set. Android hands back one instance per file name within a
     * process, so each reassignment still reaches the same file.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Name of the file behind every read and write here; changing it points all calls at a new,
     * empty file, so every getter would return its default.
     */
    private static final String PROJECT = "XLSX";
    private static final String BASE_URL = "https://api.alpha.example/";
    private static final String REDIS_BASE_URL = "https://api.cache.beta.example/";
    /**
     * Defaults for the image-suffix getters below. Each begins with ? so it can be appended to a
     * URL that has no query yet.
     */
    private static final String PPTX_DETAILS_SUFFIX = "?imageMogr2/thumbnail/750x";
    private static final String XLSX_LISTS_SUFFIX = "?imageView2/2/w/450";
    private static final String PPTX_LISYS_SUFFIX = "?imageMogr2/thumbnail/450x/crop/x900";
    private static final String DOCX_LISYS_SUFFIX = "?imageMogr2/thumbnail/450x/crop/x675";
    /**
     * Public and read directly by callers; no preference key in this class overrides it, unlike
     * the other suffixes.
     */
    public static final String PPTX_VIDEO_SUFFIX = "?imageMogr2/thumbnail/800x/crop/x450";

    /**
     * Defaults returned by getWpsRedirectUrl and getWpsIsLoginUrl when their keys are absent or
     * empty.
     */
    private static final String WPS_REDIRECT_URL = "https://m.gamma.example/pages/kauthorize/kauthorize";
    private static final String WPS_ISLOGIN_URL = "https://account.kdocs.cn/api/v3/islogin";

    /**
     * Lazily opens the file: only the first call, while the field is null, uses its Context, and
     * later calls return the cached handle. Only the soft-height pair goes through this helper;
     * the other methods reopen the file themselves, which reaches the same preferences.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (null == sharedPreferences) {
            sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Stores an int under upSql; getUpSql reads 0 until this has been called.
     */
    public static void setUpSql(Context context, int upSql) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("upSql", upSql);
        editor.commit();
    }

    public static int getUpSql(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("upSql", 0);
    }

    public static void setCould(Context context, int couldStart) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("isCould", couldStart);
        editor.commit();
    }

    /**
     * Returns 1 when isCould was never stored, so unlike upSql the unset state reads as nonzero.
     */
    public static int getCould(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("isCould", 1);
    }

    public static void setVersion(Context context, int verCode) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("verCode", verCode);
        editor.commit();
    }

    /**
     * The default 115 equals UserContants.initVerCode, so a fresh install reads as that version
     * until setVersion stores another.
     */
    public static int getVersion(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("verCode", 115);
    }

    /**
     * 设置输入法键盘高度
     *
     * @param context 上下文
     * @param height  键盘高度
     */
    public static void setSoftHeight(Context context, int height) {
        // Reuses the cached handle instead of reopening the file; both routes reach the same
        // PROJECT preferences.
        sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("softHeight", height);
        editor.commit();
    }

    /**
     * 获取输入法键盘高度
     *
     * @param context 上下文
     */
    public static Integer getSoftHeight(Context context) {
        sharedPreferences = getSharedPreferences(context);
        // Returns 600 when no height is stored. The int is boxed into an Integer, so this never
        // returns null.
        return sharedPreferences.getInt("softHeight", 600);
    }

    /**
     * 设置用户资料
     *
     * @param context  上下文
     * @param userInfo 用户资料
     */
    public static void setUserInfo(Context context, String userInfo) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userInfo", userInfo);
        editor.commit();
    }

    /**
     * 获取用户信息
     *
     * @param context 上下文
     */
    public static String getUserInfo(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns null when no user info has been stored, so the result must be null-checked
        // before use.
        return sharedPreferences.getString("userInfo", null);
    }

    public static void setBaseUrl(Context context, String baseUrl) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("baseUrl", baseUrl);
        editor.commit();
    }

    public static String getBaseUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The getString default only covers a missing key.
        String BaseUrl = sharedPreferences.getString("baseUrl", BASE_URL);
        // The isEmpty check covers a key stored as an empty string: setBaseUrl(ctx, "") followed
        // by getBaseUrl(ctx) returns BASE_URL, not "".
        return !StringUtils.isEmpty(BaseUrl) ? BaseUrl : BASE_URL;
    }

    public static void setXlsxListsSuffix(Context context, String xlsxListsSuffix) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("xlsxListsSuffix", xlsxListsSuffix);
        editor.commit();
    }

    public static String getXlsxListsSuffix(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Same two-step fallback as getBaseUrl: the default covers a missing key, and the empty
        // check covers a stored "".
        String xlsxListsSuffix = sharedPreferences.getString("xlsxListsSuffix", XLSX_LISTS_SUFFIX);
        return !StringUtils.isEmpty(xlsxListsSuffix) ? xlsxListsSuffix : XLSX_LISTS_SUFFIX;
    }

    public static void setPptxListsSuffix(Context context, String pptxListsSuffix) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pptxListsSuffix", pptxListsSuffix);
        editor.commit();
    }

    /**
     * Reads the docxListsSuffix key, which setDocxDetailsSuffix writes, so a value stored through
     * that setter is what this returns. An absent or empty value yields DOCX_LISYS_SUFFIX.
     */
    public static String getDocxListsSuffix(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String docxListsSuffix = sharedPreferences.getString("docxListsSuffix", DOCX_LISYS_SUFFIX);
        return !StringUtils.isEmpty(docxListsSuffix) ? docxListsSuffix : DOCX_LISYS_SUFFIX;
    }

    public static void setDocxDetailsSuffix(Context context, String docxDetailsSuffix) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes under docxListsSuffix, the same key getDocxListsSuffix reads.
        editor.putString("docxListsSuffix", docxDetailsSuffix);
        editor.commit();
    }

    /**
     * Reads the key written by setPptxListsSuffix and falls back to PPTX_LISYS_SUFFIX when it is
     * absent or empty.
     */
    public static String getPptxListsSuffix(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String pptxListsSuffix = sharedPreferences.getString("pptxListsSuffix", PPTX_LISYS_SUFFIX);
        return !StringUtils.isEmpty(pptxListsSuffix) ? pptxListsSuffix : PPTX_LISYS_SUFFIX;
    }

    public static void setPptxDetailsSuffix(Context context, String pptxDetailsSuffix) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pptxDetailsSuffix", pptxDetailsSuffix);
        editor.commit();
    }

    public static String getPptxDetailsSuffix(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Falls back to PPTX_DETAILS_SUFFIX when pptxDetailsSuffix is absent or empty.
        String pptxDetailsSuffix = sharedPreferences.getString("pptxDetailsSuffix", PPTX_DETAILS_SUFFIX);
        return !StringUtils.isEmpty(pptxDetailsSuffix) ? pptxDetailsSuffix : PPTX_DETAILS_SUFFIX;
    }

    public static void setPeriodStamp(Context context, long lastStamp) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("periodStamp", lastStamp);
        editor.commit();
    }

    public static long getPeriodStamp(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The default 30 * 24 * 3600 = 2,592,000 is computed in int and widened to long, well
        // inside int range.
        return sharedPreferences.getLong("periodStamp", 30 * 24 * 3600);
    }

    public static void setRootID(Context context, long rootID) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("rootId", rootID);
        editor.commit();
    }

    public static long getRootID(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns 0 when no root id has been stored.
        return sharedPreferences.getLong("rootId", 0);
    }

    public static void setRedisBaseUrl(Context context, String redisBaseUrl) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("redisBaseUrl", redisBaseUrl);
        editor.commit();
    }

    public static String getRedisBaseUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Same absent-or-empty fallback as getBaseUrl, using REDIS_BASE_URL.
        String redisBaseUrl = sharedPreferences.getString("redisBaseUrl", REDIS_BASE_URL);
        return !StringUtils.isEmpty(redisBaseUrl) ? redisBaseUrl : REDIS_BASE_URL;
    }

    public static void setWxPayUrl(Context context, String wxPayUrl) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wxPayUrl", wxPayUrl);
        editor.commit();
    }

    public static String getWxPayUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // This default literal appears twice here and matches UrlStr.wxPayUrl; changing the
        // default means editing both occurrences in this method.
        String wxPayUrl = sharedPreferences.getString("wxPayUrl", "http://m.delta.example/m/wxpay.html");
        return !StringUtils.isEmpty(wxPayUrl) ? wxPayUrl : "http://m.delta.example/m/wxpay.html";
    }

    public static void setJsFontUrl(Context context, String jsFontUrl) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("jsFontUrl", jsFontUrl);
        editor.commit();
    }

    public static String getJsFontUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Like getWxPayUrl, the default literal is repeated in the fallback and matches
        // UrlStr.jsFontUrl, so a change must be made in both places.
        String jsFontUrl = sharedPreferences.getString("jsFontUrl", "https://code.bdstatic.com/npm/china_vfs_fonts_all@1.0.0/china_vfs_fonts_all.js");
        return !StringUtils.isEmpty(jsFontUrl) ? jsFontUrl : "https://code.bdstatic.com/npm/china_vfs_fonts_all@1.0.0/china_vfs_fonts_all.js";
    }

    public static void setWpsXlsxName(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_xlsx_name", fileName);
        editor.commit();
    }

    public static String getWpsXlsxName(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Each stored file name reads as null until its setter runs. The xlsx, docx and pptx names
        // use separate keys and do not affect one another.
        return sharedPreferences.getString("wps_xlsx_name", null);
    }

    public static void setWpsDocxName(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_docx_name", fileName);
        editor.commit();
    }

    public static String getWpsDocxName(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getString("wps_docx_name", null);
    }

    public static void setWpsPptxName(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_pptx_name", fileName);
        editor.commit();
    }

    public static String getWpsPptxName(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getString("wps_pptx_name", null);
    }

    public static void setWpsSid(Context context, String wpsSid) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_sid", wpsSid);
        editor.commit();
    }

    public static String getWpsSid(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns null until a sid is stored; storing null makes this read null again.
        return sharedPreferences.getString("wps_sid", null);
    }

    public static void setWpsIsLoginUrl(Context context, String wpsIsLoginUrl) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_islogin_url", wpsIsLoginUrl);
        editor.commit();
    }

    public static String getWpsIsLoginUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String wpsIsLoginUrl = sharedPreferences.getString("wps_islogin_url", WPS_ISLOGIN_URL);
        return !StringUtils.isEmpty(wpsIsLoginUrl) ? wpsIsLoginUrl : WPS_ISLOGIN_URL;
    }

    public static void setWpsRefreshToken(Context context, String refreshToken) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_refresh_token", refreshToken);
        editor.commit();
    }

    public static String getWpsRefreshToken(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns null until set. The refresh and access tokens use separate keys, so updating one
        // leaves the other as it was.
        return sharedPreferences.getString("wps_refresh_token", null);
    }

    public static void setWpsAccessToken(Context context, String token_info) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_access_token", token_info);
        editor.commit();
    }

    public static String getWpsAccessToken(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getString("wps_access_token", null);
    }

    public static void setWpsAppId(Context context, String appId) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_appid", appId);
        editor.commit();
    }

    public static String getWpsAppId(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Falls back to the literal when wps_appid is absent or empty, in the same way as the URL
        // getters.
        String wpsAppId = sharedPreferences.getString("wps_appid", "YOUR_WPS_APP_ID");
        return !StringUtils.isEmpty(wpsAppId) ? wpsAppId : "YOUR_WPS_APP_ID";
    }

    public static void setWpsRedirectUrl(Context context, String wpsRedirectUrl) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wpsRedirectUrl", wpsRedirectUrl);
        editor.commit();
    }

    public static String getWpsRedirectUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Falls back to WPS_REDIRECT_URL when the stored value is absent or empty.
        String wpsRedirectUrl = sharedPreferences.getString("wpsRedirectUrl", WPS_REDIRECT_URL);
        return !StringUtils.isEmpty(wpsRedirectUrl) ? wpsRedirectUrl : WPS_REDIRECT_URL;
    }

    public static void setMpID(Context context, String appId) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mpId", appId);
        editor.commit();
    }

    public static String getMpID(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Has no empty check: a "" stored through setMpID is returned as it is, and the literal is
        // used only when the key is absent.
        return sharedPreferences.getString("mpId", "YOUR_MP_ID");
    }

    public static void setAgreement(Context context, boolean agreement) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("agreement", agreement);
        editor.commit();
    }

    public static boolean getAgreement(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The agreement, vipTips, wps_switch_account and agreeUse flags all default to false, so
        // on a fresh install each reads as not yet set.
        return sharedPreferences.getBoolean("agreement", false);
    }

    public static void setVipTips(Context context, boolean vipTips) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("vipTips", vipTips);
        editor.commit();
    }

    public static boolean getVipTips(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("vipTips", false);
    }

    public static void setWpsSwitchAccount(Context context, boolean switchAccount) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("wps_switch_account", switchAccount);
        editor.commit();
    }

    public static boolean getWpsSwitchAccount(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("wps_switch_account", false);
    }

    public static void setAgreeUse(Context context, boolean agreeUse) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("agreeUse", agreeUse);
        editor.commit();
    }

    public static boolean getAgreeUse(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("agreeUse", false);
    }

    public static void setCustomerUrl(Context context, String customerUrl) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("customerUrl", customerUrl);
        editor.commit();
    }

    public static String getCustomerUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Has no empty check, unlike getWxPayUrl; the default matches UrlStr.customerUrl.
        return sharedPreferences.getString("customerUrl", "http://m.epsilon.example/pages/customer/customer");
    }

    public static void setCustomerStamp(Context context, List<Long> customerStamp) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Gson turns the list into a JSON array string, e.g. [5400, 32400] becomes "[5400,32400]".
        String jsonStamp = new Gson().toJson(customerStamp);
        editor.putString("customerStamp", jsonStamp);
        editor.commit();
    }

    /**
     * Decodes the stored JSON array. When the key is missing or empty it returns a fresh list
     * [5400, 32400], built from 90 * 60 and 9 * 3600.
     */
    public static List<Long> getCustomeStamp(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("customerStamp", "");
        List<Long> customerStamp = new ArrayList<>();
        // The default list is built on every call, but it is returned only when nothing usable is
        // stored.
        customerStamp.add(90 * 60L);
        customerStamp.add(9 * 3600L);
        if (!StringUtils.isEmpty(jsonString)) {
            // A stored "[]" parses to an empty list, not to the defaults. The TypeToken gives Gson
            // the Long element type, so numbers come back as Long instead of Gson's usual Double.
            return new Gson().fromJson(jsonString, new TypeToken<List<Long>>() {
            }.getType());
        } else {
            return customerStamp;
        }
    }
}
