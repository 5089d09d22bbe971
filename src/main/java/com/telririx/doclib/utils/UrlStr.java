/*
 * Holds fixed page addresses, payment schemes and login URL fragments as public static string
 * constants; callers join them into full links, and nothing here is computed or stored.
 */
package com.telririx.doclib.utils;

public class UrlStr {
    public static final String privacyUrl = "http://m.delta.example/m/suimi/v2/privacy.html";
    public static final String useinfoUrl = "http://m.epsilon.example/pages/useinfo/useinfo";
    public static final String protocolUrl = "http://m.delta.example/m/suimi/protocol.html";
    public static final String vipProtocolUrl = "http://m.delta.example/m/vip-protocol.html";
    public static final String aboutUrl = "http://m.delta.example/m/about-app.html";
    public static final String childrenPrivacyUrl = "http://m.delta.example/m/children-privacy.html";
    /**
     * Begins with &, so it is appended to an address that already has a query string.
     */
    public static final String COMPRIVACY = "&a=a1";

    /**
     * Same address as the default in SharedUtils.getWxPayUrl; changing one does not change the
     * other.
     */
    public static final String wxPayUrl = "http://m.delta.example/m/wxpay.html";
    public static final String qqCustomerUrl = "http://wpa.qq.com";
    /**
     * Query prefix whose value is appended right after payUrl=.
     */
    public static final String wxParams = "?payUrl=";
    public static final String customerQQUrl = "http://m.epsilon.example/pages/customerQQ/customerQQ";
    public static final String customerUrl = "http://m.epsilon.example/pages/customer/customer";
    public static final String jsFontUrl = "https://code.bdstatic.com/npm/china_vfs_fonts_all@1.0.0/china_vfs_fonts_all.js";
    public static final String orderStatusUrl = "http://m.gamma.example/pages/order/status";

    /**
     * URI scheme prefixes, matched against or prepended to payment links.
     */
    public static final String WEBCHAT_PAY_SCHEME = "weixin://wap/pay?";
    public static final String ALIPAYS_SCHEME = "alipays://";

    /**
     * WPS
     */
    public static final String kdocLoginSuffix = "&autologin=false&scope=user_info,cloud_file,file_selector&state=STATE&login_type=1&redirect_uri=";
    public static final String kdocSwitchAccount = "&switch_account=disabled";
    /**
     * Ends with appid= so the app id is appended directly. kdocLoginSuffix, which starts with &
     * and ends with redirect_uri=, can follow it, then the redirect address; kdocSwitchAccount
     * also begins with &.
     */
    public static final String kdocLoginUrl = "https://openapi.wps.cn/oauthapi/v2/authorize?response_type=code&appid=";

}
