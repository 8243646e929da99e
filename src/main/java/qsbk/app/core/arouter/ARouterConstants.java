/*
 * Holds the string and int constants that routing code shares: route paths grouped by feature,
 * service route paths, query parameter keys and values, and small int codes. Every entry is an
 * implicit public static final field of a nested interface, so callers read them as
 * ARouterConstants.Path.Live.DETAIL and no instance ever exists. ARouterPathReplaceService matches
 * incoming paths against Path values with startsWith and writes Param values into the rewritten
 * query. Changing a string here therefore changes which links get rewritten and what the target
 * page receives.
 */
package qsbk.app.core.arouter;

public interface ARouterConstants {

    /**
     * Route paths; several share prefixes, which matters wherever they are matched by prefix
     * rather than compared whole.
     */
    interface Path {
        interface Home {
            String TAB = "/home/tab";
            String SPLASH = "/home/splash";
        }

        interface Live {
            String NEW = "/live/new";
            String DETAIL = "/live/detail";
            String TASK = "/live/task";
            String GUARD = "/live/guard";
            String NOBLE = "/live/noble";
            String BAG = "/live/bag";
            String LEVEL = "/live/level";
            String MINING = "/live/mining";
            String GENDER_PICKER = "/live/gender/picker";
            /**
             * WEB is a prefix of TRANS_WEB, so a startsWith test for WEB also matches TRANS_WEB
             * paths; ARouterPathReplaceService tests TRANS_WEB first for that reason.
             */
            String WEB = "/live/web";
            String TRANS_WEB = "/live/web/full";
            String SHARE = "/live/share";
            String FOLLOW = "/live/follow";
            String GIFT_WALL = "/live/gift/wall";
            String DRAW_BOX = "/live/draw/box";
            String STORE = "/live/store";
            String COVER = "/live/cover";
            String PERMISSION = "/live/permission";
            String NETWORK_CONFIG = "/live/network/config";
        }

        interface Family {
            String LIST = "/family/list";
            /**
             * Sits under the /live prefix rather than /family, so its first path segment differs
             * from LIST's.
             */
            String DETAIL = "/live/family/detail";
        }

        interface OneVsOne {
            String NEW = "/ovo/new";
            String DETAIL = "/ovo/detail";
            String APPLY_FOR_PRIVILEGE = "/ovo/privilege";
        }

        interface Feed {
            String PICKER_VIDEO = "/feed/picker/video";
            String DETAIL = "/feed/detail";
            String PUBLISH_IMAGE = "/feed/publish/image";
            String PUBLISH_VIDEO = "/feed/publish/video";
            String PUBLISH = "/feed/publish";
        }

        interface Audio {
            String DETAIL = "/audio/detail";
        }

        interface Video {
            String DETAIL = "/video/detail";
        }

        interface User {
            String LOGIN = "/user/login";
            String MOBILE_BIND = "/user/mobile/bind";
            String MOBILE_LOGIN = "/user/mobile/login";
            String DETAIL = "/user/detail";
            /**
             * FANS and FOLLOWING are rewritten by ARouterPathReplaceService to LIST, with type set
             * to fans or follow.
             */
            String FANS = "/user/fans";
            String FOLLOWING = "/user/following";
            String EDIT = "/user/edit";
            String EDIT_INPUT = "/user/edit/input";
            String EDIT_MULTI_SELECT = "/user/edit/multi/select";
            String ACCOUNT_MANAGE = "/user/account/manage";
            String LIST = "/user/list";
            String ADOLESCENT = "/user/adolescent";
            String RECOMMEND_FOLLOW = "/user/recommend/follow";
            String AUTH = "/user/auth";
        }

        interface Message {
            /**
             * FOLLOW and LIKE are rewritten to REWARD with a from value, and REWARD itself gains
             * from=article_reward.
             */
            String FOLLOW = "/message/follow";
            String LIKE = "/message/like";
            String REWARD = "/message/reward";
            String CENTER = "/message/center";
            /**
             * Also under the /live prefix rather than /message.
             */
            String FAMILY = "/live/message/family";
        }

        interface IM {
            String DETAIL = "/im/session";
            /**
             * Rewritten by the replace service to Home.TAB with tab=message.
             */
            String LIST = "/im/list";
        }

        interface Me {
            String ABOUT = "/me/about";
            String SETTING = "/me/setting";
            String FQA = "/me/fqa";
            String FEEDBACK = "/me/feedback";
        }

        interface Pay {
            String RECHARGE = "/pay/recharge";
            String WITHDRAW = "/pay/withdraw";
            String WITHDRAW_RECORD = "/pay/withdraw/record";
        }

        interface Web {
            String COMMON = "/web/common";
            String PREVIEW_IMAGE = "/web/preview/image";
            String PICKER_IMAGE = "/web/picker/image";
            String FULL = "/web/full";
            String BROWSER = "/web/browser";
        }
    }

    interface Config {
        String DEGRADE_SERVICE = "/mremix/service/degrade";
        String PATH_REPLACE_SERVICE = "/mremix/service/path/replace";
        String PRETREATMENT_SERVICE = "/mremix/service/pretreatment";
        String INNER_REDIRECT_SERVICE = "/lremix/service/inner/redirect";
    }

    interface Value {
        /**
         * Short ASCII codes for a from value; OVO holds the same "1v1" string as Param.Home.CHAT,
         * so the two cannot be told apart by value.
         */
        interface From {
            String PERSONAL = "personal";
            String CHAT = "im";
            String OVO = "1v1";
        }

        /**
         * Chinese labels naming where an action began, kept as display text rather than codes.
         */
        interface Common {
            String FROM_FEED = "短视频";
            String FROM_LIVE_ROOM = "直播间";
            String FROM_AUDIO_ROOM = "语音间";
            String FROM_PERSON = "我的页面";
            String FROM_CHAT = "私聊";
            String FROM_OVO = "1V1";
            String FROM_MESSAGE = "消息";
            String FROM_RECHARGE_ACTIVITY = "充值活动";
            String FROM_MARKET = "商城";
            String FROM_TASK = "我的任务";
            String FROM_OTHER = "其他";
        }
    }

    /**
     * Keys of route query parameters, and in several groups also the values those keys take.
     */
    interface Param {
        interface Common {
            String DATA = "data";
            String EXTRA_JSON_DATA = "extra_json_data";
            /**
             * The replace service writes the literal keys "type", "from", "next" and "tab", which
             * equal TYPE, FROM, Live.NEXT and Home.TAB; renaming or changing these constants does
             * not change what it writes.
             */
            String TYPE = "type";
            String STATUS = "status";
            String CONTENT = "content";
            String COUNT = "count";
            String POS = "pos";
            String PAGE = "page";
            String PATH = "path";
            String ID = "id";
            String FROM = "from";
        }

        interface Web {
            String TITLE = "title";
            String URL = "url";
        }

        interface Home {
            /**
             * TAB and SUB_TAB are keys; the other entries are tab values, and MESSAGE is the value
             * the IM.LIST alias selects.
             */
            String TAB = "tab";
            String SUB_TAB = "subTab";
            String LIVE = "live";
            String VIDEO = "video";
            String ME = "me";
            String CHAT = "1v1";
            String MESSAGE = "message";
        }

        interface User {
            /**
             * Copied from the incoming query onto the rewritten URI for the Live.WEB and
             * Live.TRANS_WEB aliases.
             */
            String ID = "userId";
            /**
             * FANS and FOLLOW serve as values of the type parameter when fans or following paths
             * are rewritten to User.LIST.
             */
            String FANS = "fans";
            String FOLLOW = "follow";
            String SHOW_MODE = "showMode";
            String LEVEL = "level";

            String SOURCE = "userSource";
        }

        interface Live {
            /**
             * NEXT and NEXT_DATA are keys; the other entries are values of next that the replace
             * service sets when it forwards a Live alias to Live.DETAIL.
             */
            String NEXT = "next";
            String NEXT_DATA = "next_data";
            String WEB = "web";
            String TRANS_WEB = "trans_web";
            String DRAW_BOX = "drawBox";
            String GIFT_WALL = "giftlist";
            String SHARE = "share";
            String FOLLOW = "follow";
            String MINING = "mining";
            String GOLD = "gold";
            String GUARD = "guard";
            String NOBLE = "noble";
        }

        interface Video {
            String ID = "videoId";
        }

        interface Family {
            String ID = "familyId";
        }

        interface Stat {
            String SOURCE = "state_source";
            String TAP_INDEX = "state_tap_index";
        }

        interface Message {
            /**
             * ARTICLE_VOTE, ARTICLE_REWARD and USER_FOLLOW are used by the replace service as
             * values of from, not as keys.
             */
            String IS_EDIT = "is_edit";
            String ARTICLE_VOTE = "article_vote";
            String ARTICLE_REWARD = "article_reward";
            String USER_FOLLOW = "user_follow";
            String CONTACT = "contact";
        }

        interface IM {
            String SESSION_ID = "sessionId";
        }

        interface Feed {
            String ID = "feedId";
            String TOPIC = "topic";
        }

        interface Mall {
            String TAB = "mall_tab";
        }

        interface Backpack {
            String TAB = "backpack_tab";
        }
    }

    /**
     * Four distinct int codes from 1 to 4, one per feature area.
     */
    interface Priority {
        int LOGIN = 1;
        int LIVE = 2;
        int ONE_VS_ONE = 3;
        int IM = 4;
    }

    interface Extra {
        /**
         * Equal in value to Priority.LOGIN; the two differ only by name.
         */
        int LOGIN = 1;
    }
}
