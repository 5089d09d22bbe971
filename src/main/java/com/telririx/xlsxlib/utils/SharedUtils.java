/*
 * Reads and writes app settings in the private SharedPreferences file "XLSX": version code,
 * keyboard height, user info, server URLs, an image suffix, a period value, a root ID, a payment
 * URL, an ID string and two flags. Each setter writes one key and calls commit(), so the write
 * completes before the method returns. Each getter passes a default for a missing key. Every
 * method stores the handle it opens in the static field sharedPreferences.
 */
package com.telririx.xlsxlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.longtu.base.util.StringUtils;

public class SharedUtils {
    /**
     * Shared by all methods and overwritten on each call. Both ways of opening the store use the
     * name "XLSX", so they reach the same file.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Opens the file only while the cached field is null. Only the soft-height methods use this
     * route; the other methods call context.getSharedPreferences directly.
     */
    private static SharedPreferences getSharedPreferences(Context context){
        if (sharedPreferences == null){
            sharedPreferences = context.getSharedPreferences("XLSX", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Has the same text as the literal in getSharedPreferences(Context), which lets both ways of
     * opening the store reach one file.
     */
    private static final String PROJECT = "XLSX";

    /*默认接口链接头*/
    private static final String BASE_URL = "https://api.sheets.example/";
    /*默认redis接口链接头*/
    private static final String REDIS_BASE_URL = "https://api.cache.sheets.example/";
    /*列表图片链接后缀*/
    private static final String XLSX_LISTS_SUFFIX = "?imageView2/2/w/450";

    public static void setVersion(Context context,int verCode){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The setters replace the cached field before editing, so a later getSoftHeight reuses
        // this handle.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("verCode",verCode);
        editor.commit();
    }

    public static int getVersion(Context context){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Defaults to UserContants.initVerCode, which is 1, when no version has been saved.
        return sharedPreferences.getInt("verCode", UserContants.initVerCode);
    }

    public static void setSoftHeight(Context context,int softHeight){
        sharedPreferences  = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("softHeight",softHeight);
        editor.commit();
    }

    public static Integer getSoftHeight(Context context){
        sharedPreferences  = getSharedPreferences(context);
        // Returns 600 when unset. The int is boxed to an Integer, so the result is never null.
        return sharedPreferences.getInt("softHeight", 600);
    }

    public static void setUserInfo(Context context,String userInfo){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userInfo",userInfo);
        editor.commit();
    }

    public static String getUserInfo(Context context){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns null until setUserInfo has stored a value.
        return sharedPreferences.getString("userInfo",null);
    }

    public static void setBaseUrl(Context context,String baseUrl){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("baseUrl",baseUrl);
        editor.commit();
    }

    public static String getBaseUrl(Context context){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The default covers a missing key. A stored value that StringUtils.isEmpty rejects is
        // also replaced by BASE_URL.
        String baseUrl = sharedPreferences.getString("baseUrl",BASE_URL);
        if (StringUtils.isEmpty(baseUrl)){
            baseUrl = BASE_URL;
        }
        return baseUrl;
    }

    public static void setXlsxListsSuffix(Context context,String xlsxListsSuffix){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("xlsxListsSuffix",xlsxListsSuffix);
        editor.commit();
    }

    public static String getXlsxListsSuffix(Context context){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Uses the same fallback as getBaseUrl, here to XLSX_LISTS_SUFFIX.
        String xlsxListsSuffix = sharedPreferences.getString("xlsxListsSuffix",XLSX_LISTS_SUFFIX);
        if (StringUtils.isEmpty(xlsxListsSuffix)){
            xlsxListsSuffix = XLSX_LISTS_SUFFIX;
        }
        return xlsxListsSuffix;
    }

    public static void setPeriodStamp(Context context,long periodStamp){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("periodStamp",periodStamp);
        editor.commit();
    }

    public static long getPeriodStamp(Context context){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The default is 30*24*3600 = 2,592,000, the number of seconds in 30 days.
        return sharedPreferences.getLong("periodStamp",30*24*3600);
    }

    public static void setRootID(Context context,long rootId){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("rootId",rootId);
        editor.commit();
    }

    public static long getRootID(Context context){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns 0 when no root ID has been saved.
        return sharedPreferences.getLong("rootId",0);
    }

    public static void setRedisBaseUrl(Context context,String redisBaseUrl){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("redisBaseUrl",redisBaseUrl);
        editor.commit();
    }

    public static String getRedisBaseUrl(Context context){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Uses the same fallback for a missing or empty value, here to REDIS_BASE_URL.
        String redisBaseUrl = sharedPreferences.getString("redisBaseUrl",REDIS_BASE_URL);
        if (StringUtils.isEmpty(redisBaseUrl)){
            redisBaseUrl = REDIS_BASE_URL;
        }
        return redisBaseUrl;
    }

    public static void setWxPayUrl(Context context,String wxPayUrl){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wxPayUrl",wxPayUrl);
        editor.commit();
    }

    public static String getWxPayUrl(Context context){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The default URL literal appears twice, once for a missing key and once for an empty
        // stored value, so changing it means editing both.
        String wxPayUrl = sharedPreferences.getString("wxPayUrl","http://m.pay.sheets.example/pages/wxpay/wxpay");
        if (StringUtils.isEmpty(wxPayUrl)){
            wxPayUrl = "http://m.pay.sheets.example/pages/wxpay/wxpay";
        }
        return wxPayUrl;
    }

    public static void setMpID(Context context,String mpId){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mpId",mpId);
        editor.commit();
    }

    public static String getMpID(Context context){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The default has the same text as CommonUtils.MPID but does not refer to that constant.
        // Unlike the URL getters, this one returns a stored empty value as it is.
        return sharedPreferences.getString("mpId","MP_ID_PLACEHOLDER");
    }

    public static void setAgreement(Context context,boolean agreement){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("agreement",agreement);
        editor.commit();
    }

    public static boolean getAgreement(Context context){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns false until set.
        return sharedPreferences.getBoolean("agreement",false);
    }

    public static void setVipTips(Context context,boolean vipTips){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("vipTips",vipTips);
        editor.commit();
    }

    public static boolean getVipTips(Context context){
        sharedPreferences  = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Also returns false until set.
        return sharedPreferences.getBoolean("vipTips",false);
    }
}
