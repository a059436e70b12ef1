/*
 * Holds the endpoint URLs that the SDK's login, payment, feedback, mail and account features call.
 * Each URL is built once, at class initialization, from a path by the inherited buildHttpsUrl or
 * buildOpenUrl. Two private format strings hold agreement-page URLs with five query placeholders.
 * getDealUrl and getClauseText fill those placeholders from the current LGConfig on every call,
 * so, unlike the constant fields, their results follow config changes made after the class loads.
 */
package com.ss.union.login.sdk;

import com.ss.union.game.sdk.GameSdkInitializer;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.util.UrlHosts;

/**
 * <p>SDK 接口地址</p>
 */
public class LoginUrls extends UrlHosts {

    /**
     * 隐私
     */
    public static final String privacy = buildHttpsUrl("/game_sdk/light_game/privacy");

    /**
     * 下单前请求，判断是否能够继续下单
     */
    public static final String canBePaid = buildHttpsUrl("/game_sdk/light_game/trade/can_be_paid");

    /**
     * 跨游推荐
     */
    public static final String crossRecommend = buildHttpsUrl("/game_sdk/cross_recommend/v2");

    /**
     * 后台创建订单 api
     */
    public static final String createOrder = buildHttpsUrl("/game_sdk/light_game/trade/create_order");

    /**
     * 订单状态查询 api
     */
    public static final String orderStatus = buildHttpsUrl("/game_sdk/light_game/trade/order_status");

    /**
     * These are static final, so each string is fixed when the class initializes; whatever base
     * buildHttpsUrl applies at that moment stays for the life of the process.
     */
    public static final String config = buildHttpsUrl("/game_sdk/config");
    /**
     * Ends with a slash, unlike logError, so text appended to it lands as a new path segment.
     */
    public static final String logBase = buildHttpsUrl("/game_sdk/log/");
    public static final String logError = buildHttpsUrl("/game_sdk/log/error");
    public static final String notices = buildHttpsUrl("/game_sdk/light_game_notices");
    public static final String initParam = buildHttpsUrl("/game_sdk/light_game_init_param");

    /**
     * These four use buildOpenUrl instead of buildHttpsUrl, and each path keeps a trailing slash;
     * refreshCaptcha is the URL LoginController's captcha task posts to.
     */
    public static final String refreshCaptcha = buildOpenUrl("/oauth/refresh_captcha/");
    public static final String sendCode = buildOpenUrl("/oauth/send_code/v2/");
    public static final String smsAuthorize = buildOpenUrl("/oauth/sms/authorize/");
    public static final String authorize = buildOpenUrl("/oauth/authorize/");
    /**
     * authorizedLogin, guestLogin, autoLogin and bind share the light_game prefix; guestLogin and
     * autoLogin are the URLs LoginController's guest and auto login tasks post to.
     */
    public static final String authorizedLogin = buildHttpsUrl("/game_sdk/light_game/authorized_login");
    public static final String guestLogin = buildHttpsUrl("/game_sdk/light_game/guest_login");
    public static final String autoLogin = buildHttpsUrl("/game_sdk/light_game/auto_login");
    public static final String bind = buildHttpsUrl("/game_sdk/light_game/bind");

    /**
     * Five %s slots, filled in order by getDealUrl: game, company, update_date, valid_date,
     * register_address; being private, it is reached from outside only through getDealUrl.
     */
    private static final String dealUrlFormat =
            buildHttpsUrl("/game_sdk/fe/dealNew?game=%s&company=%s&update_date=%s&valid_date=%s&register_address=%s");

    /**
     * Same five slots in the same order as dealUrlFormat, but pointing at clauseNew; only
     * getClauseText fills it.
     */
    private static final String clauseUrlFormat =
            buildHttpsUrl("/game_sdk/fe/clauseNew?game=%s&company=%s&update_date=%s&valid_date=%s&register_address=%s");
    public static final String debugLog = buildHttpsUrl("/game_sdk/light_game/debug_log");

    public static final String douyinShareShortcut = buildHttpsUrl("/game_sdk/light_game/douyin_share_shortcut");
    public static final String qualityVideoShare = buildHttpsUrl("/game_sdk/light_game/quality_video_share");
    public static final String identifyValidate = buildHttpsUrl("/game_sdk/light_game/identify_validate");
    /**
     * The two device paths differ in segment order, identify_validate_info/device here and
     * identify_validate/device below, so swapping the fields targets the other endpoint.
     */
    public static final String identifyValidateInfoDevice = buildHttpsUrl("/game_sdk/light_game/identify_validate_info/device");
    public static final String identifyValidateDevice = buildHttpsUrl("/game_sdk/light_game/identify_validate/device");
    public static final String antiAddictionInfo = buildHttpsUrl("/game_sdk/light_game/anti_addiction_info");

    public static final String vplatformBind = buildHttpsUrl("/game_sdk/light_game/vplatform/bind");
    public static final String vplatformUserInfo = buildHttpsUrl("/game_sdk/light_game/vplatform/userInfo");
    /**
     * The three vplatform endpoints share one prefix, and only the consume path adds a tool
     * segment.
     */
    public static final String vplatformConsume = buildHttpsUrl("/game_sdk/light_game/vplatform/tool/consume");

    public static final String feedbackType = buildHttpsUrl("/game_sdk/light_game/feedback/feedback_type");
    public static final String createThread = buildHttpsUrl("/game_sdk/light_game/feedback/create_thread");
    public static final String threadDetail = buildHttpsUrl("/game_sdk/light_game/feedback/thread/detail");
    public static final String createPost = buildHttpsUrl("/game_sdk/light_game/feedback/create_post");
    public static final String reportHelpful = buildHttpsUrl("/game_sdk/light_game/feedback/report_helpful");
    public static final String uploadImage = buildHttpsUrl("/game_sdk/light_game/upload/image");
    public static final String getThreads = buildHttpsUrl("/game_sdk/light_game/feedback/get_threads");
    public static final String feedbackStatus = buildHttpsUrl("/game_sdk/light_game/feedback/status");

    public static final String mail = buildHttpsUrl("/game_sdk/light_game/mail");
    public static final String mailAck = buildHttpsUrl("/game_sdk/light_game/mail/ack");

    public static final String setNickname = buildHttpsUrl("/game_sdk/light_game/set_nickname");
    public static final String genNickname = buildHttpsUrl("/game_sdk/light_game/gen_nickname");

    /**
     * 通行证一键登录
     */
    public static final String passportAuthorizedLogin =
            buildHttpsUrl("/game_sdk/light_game/passport_authorized_login");

    /**
     * 通行证预登录
     */
    public static final String preauthLogin = buildHttpsUrl("/game_sdk/light_game/preauth_login");

    /**
     * 获取兑换码
     */
    public static final String redemptionCode = buildHttpsUrl("/game_sdk/light_game/redemption/get_code");

    /**
     * 兑换码确认
     */
    public static final String redemptionAck = buildHttpsUrl("/game_sdk/light_game/redemption/ack");

    /**
     * The config is read on every call, so values set after class load are used. When the config
     * is null, every slot is empty, giving
     * "...dealNew?game=&company=&update_date=&valid_date=&register_address=". Values are inserted
     * as-is, and a null getter result formats as the text "null".
     */
    public static String getDealUrl() {
        LGConfig config = GameSdkInitializer.getInstance().getConfig();
        String appName = "";
        String ad_appCompanyName = "";
        String ad_privacyUpdateTime = "";
        String ad_privacyValidTime = "";
        String ad_companyRegisterAddress = "";
        if (config != null) {
            appName = config.getAd_appName();
            ad_appCompanyName = config.getAd_appCompanyName();
            ad_privacyUpdateTime = config.getAd_privacyUpdateTime();
            ad_privacyValidTime = config.getAd_privacyValidTime();
            ad_companyRegisterAddress = config.getAd_companyRegisterAddress();
        }
        // Argument order must match the slot order in dealUrlFormat: with config values G, C, U, V
        // and R, the result ends in
        // dealNew?game=G&company=C&update_date=U&valid_date=V&register_address=R. Swapping two
        // arguments silently swaps the query values, since every slot is %s.
        return String.format(dealUrlFormat, appName, ad_appCompanyName, ad_privacyUpdateTime,
                ad_privacyValidTime, ad_companyRegisterAddress);
    }

    /**
     * Mirrors getDealUrl but fills clauseUrlFormat, returning the clauseNew page URL rather than
     * clause text; the config is fetched on each call, and a null config leaves all five query
     * values empty.
     */
    public static String getClauseText() {
        LGConfig config = GameSdkInitializer.getInstance().getConfig();
        String ad_appName = "";
        String ad_appCompanyName = "";
        String ad_privacyUpdateTime = "";
        String ad_privacyValidTime = "";
        String ad_companyRegisterAddress = "";
        if (config != null) {
            ad_appName = config.getAd_appName();
            ad_appCompanyName = config.getAd_appCompanyName();
            ad_privacyUpdateTime = config.getAd_privacyUpdateTime();
            ad_privacyValidTime = config.getAd_privacyValidTime();
            ad_companyRegisterAddress = config.getAd_companyRegisterAddress();
        }
        // Same argument order as getDealUrl; a getter that returns null is formatted as the text
        // null in its slot.
        return String.format(clauseUrlFormat, ad_appName, ad_appCompanyName, ad_privacyUpdateTime,
                ad_privacyValidTime, ad_companyRegisterAddress);
    }

}
