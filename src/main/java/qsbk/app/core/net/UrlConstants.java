/*
 * Keeps the backend domains in static fields and derives every endpoint URL from them by string
 * concatenation in buildUrls. Loading happens once in the static block. The setters replace a
 * domain at run time, rebuild all URLs, and pass the api domain on to
 * qsbk.app.Constants.buildUrls. SETTING stays loaded after start-up and is read elsewhere for the
 * salts and the test flag.
 */
package qsbk.app.core.net;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Addresses of the app's backend. The api, live, pay and static domains come from the shipped
 * setting server.properties (beside this class); every URL below is rebuilt when a domain changes.
 */
public class UrlConstants {

    /**
     * This is package-private so NetRequest can read the salt.* keys. The static block fills it
     * once.
     */
    static final Properties SETTING = new Properties();

    private static String API_DOMAIN, LIVE_DOMAIN, PAY_DOMAIN;
    public static String STATIC_DOMAIN;

    /**
     * Keyed by the part of the property name after "extension.". It is changed later only through
     * setExtensionDomainCache.
     */
    private static final Map<String, String> EXTENSION_DOMAIN = new HashMap<>();

    public static String DOMAIN_CONF, LIVE_CONFIG, INDEX_CONFIG;
    public static String LOGIN, ADOLESCENT_ARTICLE_LIST, IM_NOTIFY_SETTING, OFFICIAL_SUBSCRIBE_LIST, BLACKLIST_LIST, CONTACT_LIST, MY_GROUP_LIST;
    public static String LIVE_NOBLE_CONFIG, LIVE_NOBLE_STATUS;
    public static String USER_FOLLOW_NEW, USER_GENDER, AUTH_IS_VERIFIED, BLACKLIST_ADD, BLACKLIST_DELETE, LIVE_REPORT;
    public static String LIVE_HOT_LIST, LIVE_NEW_LIST, LIVE_AUDIO_LIST, GET_LIVE, ONLINE_ANCHOR_LIST;
    public static String LIVE_MARKET, LIVE_MARKET_PROPS, LIVE_MARKET_ENTER_EFFECT, LIVE_MARKET_AVATAR_BOX,
            LIVE_MARKET_CHAT_EFFECT, LIVE_MARKET_BUY;
    public static String LIVE_BACKPACK_PROPS, LIVE_BACKPACK_ENTER_EFFECT, LIVE_BACKPACK_AVATAR_BOX,
            LIVE_BACKPACK_CHAT_EFFECT;
    public static String LIVE_BAG_EQUIP, LIVE_BAG_EQUIP_NOBLE, LIVE_BAG_TAKE_OFF_ENTER_EFFECT,
            LIVE_BAG_ENABLE_CHAT_EFFECT, LIVE_BAG_ENABLE_AVATAR_BOX;
    public static String LIVE_ROOM, LIVE_CREATE, LIVE_CLOSE;
    public static String LIVE_COVER_DATA, LIVE_COVER_UPLOAD, LIVE_BEAUTY_BUNDLE, LIVE_RED_ENVELOPES_RECORD, LIVE_PK_LIST, LIVE_PK_INVITE;
    public static String FAMILY_ANCHOR_SUPPORT, FAMILY_CREATE_APPLY, FAMILY_CREATE, FAMILY_MY_DATA, LIVE_RANK_FAMILY_WEEK;
    public static String GAME_MINING_CONFIG, GAME_MINING_NOTICE, GAME_MINING_DRAW, GAME_MINING_CLOSE,
            GAME_MINING_HELP_GOLD, GAME_MINING_HELP_SILVER;
    public static String LIVE_ROOM_ONE_VS_ONE, ONE_VS_ONE_LIST, ONE_VS_ONE_CONFIG, ONE_VS_ONE_QUERY,
            ONE_VS_ONE_RECOMMEND, ONE_VS_ONE_USER_INFO, ONE_VS_ONE_USER_SWITCH_OP, ONE_VS_ONE_CALL_VALID,
            ONE_VS_ONE_ONLINE, ONE_VS_ONE_OFFLINE, ONE_VS_ONE_MODIFY_PRICE, ONE_VS_ONE_NEW_STREAM,
            ONE_VS_ONE_CLOSE_STREAM, ONE_VS_ONE_REPORT, ONE_VS_ONE_UPLOAD_COVER;

    static {
        // getResourceAsStream looks up server.properties relative to this class's package and
        // returns null when it is absent. load then throws, and the catch turns that into an
        // IllegalStateException, so the class cannot initialise at all.
        try (InputStream in = UrlConstants.class.getResourceAsStream("server.properties")) {
            SETTING.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("server.properties missing", e);
        }
        // A domain key missing from the file leaves its field null, and every URL built on it then
        // starts with "null".
        API_DOMAIN = SETTING.getProperty("api");
        LIVE_DOMAIN = SETTING.getProperty("live");
        PAY_DOMAIN = SETTING.getProperty("pay");
        STATIC_DOMAIN = SETTING.getProperty("static");
        for (String key : SETTING.stringPropertyNames()) {
            // substring(10) drops the ten characters of "extension.", so "extension.img" gives the
            // key "img".
            if (key.startsWith("extension.")) EXTENSION_DOMAIN.put(key.substring(10), SETTING.getProperty(key));
        }
        buildUrls();
    }

    /**
     * Every URL is plain concatenation of the current domain and a path. A domain given with a
     * trailing slash therefore yields a double slash.
     */
    private static void buildUrls() {
        DOMAIN_CONF = STATIC_DOMAIN + "/conf/domain";
        GAME_MINING_HELP_GOLD = STATIC_DOMAIN + "/html/mining_gold.html";
        GAME_MINING_HELP_SILVER = STATIC_DOMAIN + "/html/mining_silver.html";

        USER_FOLLOW_NEW = API_DOMAIN + "/v1/user/follow";
        USER_GENDER = API_DOMAIN + "/v1/user/gender";
        AUTH_IS_VERIFIED = API_DOMAIN + "/v1/user/auth/verified";
        BLACKLIST_ADD = API_DOMAIN + "/v1/user/black/add";
        BLACKLIST_DELETE = API_DOMAIN + "/v1/user/black/delete";
        INDEX_CONFIG = API_DOMAIN + "/v1/config/index";
        LOGIN = API_DOMAIN + "/v1/user/login";
        ADOLESCENT_ARTICLE_LIST = API_DOMAIN + "/v1/article/adolescent";
        IM_NOTIFY_SETTING = API_DOMAIN + "/v1/user/setting/notify";
        OFFICIAL_SUBSCRIBE_LIST = API_DOMAIN + "/v1/official/list";
        BLACKLIST_LIST = API_DOMAIN + "/v1/user/black/list";
        CONTACT_LIST = API_DOMAIN + "/v1/user/contacts";
        MY_GROUP_LIST = API_DOMAIN + "/v1/group/mine";

        // live and ovo are shared prefixes. Every endpoint in this block except LIVE_MARKET_BUY
        // hangs off the live domain's /v1/live.
        String live = LIVE_DOMAIN + "/v1/live";
        LIVE_CONFIG = live + "/config";
        LIVE_NOBLE_CONFIG = live + "/noble/config";
        LIVE_NOBLE_STATUS = live + "/noble/status";
        LIVE_REPORT = live + "/report";
        LIVE_HOT_LIST = live + "/list/hot";
        LIVE_NEW_LIST = live + "/list/new";
        LIVE_AUDIO_LIST = live + "/list/audio";
        GET_LIVE = live + "/get";
        ONLINE_ANCHOR_LIST = live + "/anchor/online";
        LIVE_ROOM = live + "/room";
        LIVE_CREATE = live + "/create";
        LIVE_CLOSE = live + "/close";
        LIVE_COVER_DATA = live + "/cover";
        LIVE_COVER_UPLOAD = live + "/cover/upload";
        LIVE_BEAUTY_BUNDLE = live + "/beauty/bundle";
        LIVE_RED_ENVELOPES_RECORD = live + "/redenvelopes/record";
        LIVE_PK_LIST = live + "/pk/list";
        LIVE_PK_INVITE = live + "/pk/invite";

        LIVE_MARKET = live + "/market";
        LIVE_MARKET_PROPS = live + "/market/props";
        LIVE_MARKET_ENTER_EFFECT = live + "/market/enter_effect";
        LIVE_MARKET_AVATAR_BOX = live + "/market/avatar_box";
        LIVE_MARKET_CHAT_EFFECT = live + "/market/chat_effect";
        // The purchase URL is built on the pay domain although it sits among the live market URLs,
        // so it follows setPayDomain, not setLiveDomain.
        LIVE_MARKET_BUY = PAY_DOMAIN + "/v1/pay/market/buy";
        LIVE_BACKPACK_PROPS = live + "/backpack/props";
        LIVE_BACKPACK_ENTER_EFFECT = live + "/backpack/enter_effect";
        LIVE_BACKPACK_AVATAR_BOX = live + "/backpack/avatar_box";
        LIVE_BACKPACK_CHAT_EFFECT = live + "/backpack/chat_effect";
        LIVE_BAG_EQUIP = live + "/bag/equip";
        LIVE_BAG_EQUIP_NOBLE = live + "/bag/equip_noble";
        LIVE_BAG_TAKE_OFF_ENTER_EFFECT = live + "/bag/take_off_enter_effect";
        LIVE_BAG_ENABLE_CHAT_EFFECT = live + "/bag/enable_chat_effect";
        LIVE_BAG_ENABLE_AVATAR_BOX = live + "/bag/enable_avatar_box";

        FAMILY_ANCHOR_SUPPORT = live + "/family/anchor_support";
        FAMILY_CREATE_APPLY = live + "/family/create_apply";
        FAMILY_CREATE = live + "/family/create";
        FAMILY_MY_DATA = live + "/family/my";
        LIVE_RANK_FAMILY_WEEK = live + "/rank/family_week";

        GAME_MINING_CONFIG = live + "/game/mining/config";
        GAME_MINING_NOTICE = live + "/game/mining/notice";
        GAME_MINING_DRAW = live + "/game/mining/draw";
        GAME_MINING_CLOSE = live + "/game/mining/close";

        String ovo = LIVE_DOMAIN + "/v1/ovo";
        LIVE_ROOM_ONE_VS_ONE = ovo + "/room";
        ONE_VS_ONE_LIST = ovo + "/list";
        ONE_VS_ONE_CONFIG = ovo + "/config";
        ONE_VS_ONE_QUERY = ovo + "/query";
        ONE_VS_ONE_RECOMMEND = ovo + "/recommend";
        // This is a template with a %s slot rather than a complete URL.
        ONE_VS_ONE_USER_INFO = ovo + "/user/%s";
        ONE_VS_ONE_USER_SWITCH_OP = ovo + "/user/switch";
        ONE_VS_ONE_CALL_VALID = ovo + "/call/valid";
        ONE_VS_ONE_ONLINE = ovo + "/online";
        ONE_VS_ONE_OFFLINE = ovo + "/offline";
        ONE_VS_ONE_MODIFY_PRICE = ovo + "/price";
        ONE_VS_ONE_NEW_STREAM = ovo + "/stream/new";
        ONE_VS_ONE_CLOSE_STREAM = ovo + "/stream/close";
        ONE_VS_ONE_REPORT = ovo + "/report";
        ONE_VS_ONE_UPLOAD_COVER = ovo + "/cover/upload";

        // This runs on every rebuild, including ones caused by the live, pay or static setters,
        // each time with the current api domain.
        qsbk.app.Constants.buildUrls(API_DOMAIN);
    }

    public static String getApiDomain() {
        return API_DOMAIN;
    }

    /**
     * Each setter rebuilds all URLs at once. A URL string a caller copied before the change keeps
     * the old domain.
     */
    public static void setApiDomain(String domain) {
        API_DOMAIN = domain;
        buildUrls();
    }

    public static String getLiveDomain() {
        return LIVE_DOMAIN;
    }

    public static void setLiveDomain(String domain) {
        LIVE_DOMAIN = domain;
        buildUrls();
    }

    public static String getPayDomain() {
        return PAY_DOMAIN;
    }

    public static void setPayDomain(String domain) {
        PAY_DOMAIN = domain;
        buildUrls();
    }

    public static String getStaticDomain() {
        return STATIC_DOMAIN;
    }

    public static void setStaticDomain(String domain) {
        STATIC_DOMAIN = domain;
        buildUrls();
    }

    /**
     * Extra domains named "extension.KEY" in the setting, by KEY.
     */
    public static Map<String, String> getExtensionDomain() {
        // Returns the map itself, not a copy, so entries put later through setExtensionDomainCache
        // show up in it.
        return EXTENSION_DOMAIN;
    }

    public static void setExtensionDomainCache(String key, String domain) {
        // A key already present is overwritten.
        EXTENSION_DOMAIN.put(key, domain);
    }

    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isInTestEnvironment() {
        // parseBoolean gives true only for "true" in any letter case; a missing key or any other
        // value gives false.
        return Boolean.parseBoolean(SETTING.getProperty("test_environment"));
    }
}
