/*
 * Holds the server endpoint URLs and the authentication headers sent with requests. Most constants
 * are BASEURL plus a path, and those with %s slots are filled positionally with String.format, so
 * arguments must follow the slot order in the query string. A few constants point at another host
 * instead of BASEURL. Three static containers carry the same six headers for three HTTP clients:
 * volleyHeaders for Volley, requestHeaders for Spring and requestParams for xUtils.
 * BrisaniaHttpGet and BrisaniaHttpPost use volleyHeaders by default, so that one shared map sets
 * their headers.
 */
package com.brisania.http;

import java.util.HashMap;

import org.springframework.http.HttpHeaders;
import org.xutils.http.RequestParams;

/**
 * Only static members, so callers read the constants directly without an instance.
 */
public class BrisaniaApi {

    /**
     * BASEURL and the constants built from it are compile-time constants, so callers inline their
     * values; changing BASEURL needs those callers recompiled too.
     */
    public static final String BASEURL = "http://www.babyapp.example";

    public static final String SWITCH_SETTING = BASEURL + "/api/global/settings";

    /**
     * Two slots, filled as access_token then openid; this and GET_WE_CHAT_TOKEN go to an external
     * OAuth host, not BASEURL.
     */
    public static final String GET_USER_INFO_FROM_WE_CHAT = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";

    /**
     * Three slots in the order appid, secret, code, with grant_type fixed;
     * String.format(GET_WE_CHAT_TOKEN, a, s, c) ends in
     * appid=a&secret=s&code=c&grant_type=authorization_code.
     */
    public static final String GET_WE_CHAT_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";

    /**
     * Example: String.format(READ_ALL_MESSAGE, 42) gives BASEURL +
     * "/api/message/read/all?userId=42"; %s accepts any object through its toString.
     */
    public static final String READ_ALL_MESSAGE = BASEURL + "/api/message/read/all?userId=%s";

    /**
     * Slot order is uid then tid.
     */
    public static final String ATTENTION_CHECK = BASEURL + "/mobile/attention/check?uid=%s&tid=%s";

    public static final String CHANGE_DIARY_AUTHORITY = BASEURL + "/api/diary/modify/authority";

    public static final String DIARY_REWARD = BASEURL + "/api/diary/reward";

    /**
     * Four slots in the order did, p, s, uid, unlike most list URLs here where s comes before p.
     */
    public static final String DIARY_LIST_REWARD = BASEURL + "/api/diary/list/reward?did=%s&p=%s&s=%s&uid=%s";

    public static final String DIRAY_REPORT = BASEURL + "/api/report/save";

    public static final String CHECK_NICKNAME = BASEURL + "/api/user/check/nickname?nickname=%s";

    /**
     * Argument order is s, fromId, toId, p; each slot is a plain %s, so swapping fromId and toId
     * still formats without any error.
     */
    public static final String MESSAGE_USER_LIST = BASEURL + "/api/message/user/list?s=%s&fromId=%s&toId=%s&p=%s";

    public static final String MESSAGE_SYSTEM_LIST = BASEURL + "/api/message/system/list?s=%s&toId=%s&p=%s";

    public static final String MESSAGE_INSTITUTION_LIST = BASEURL + "/api/message/institution/list?s=%s&toId=%s&p=%s";

    public static final String MESSAGE_GIVE_LIST = BASEURL + "/api/message/reward/list?s=%s&toId=%s&p=%s";

    public static final String MESSAGE_FRIEND_LIST = BASEURL + "/api/message/friend/list?s=%s&toId=%s&p=%s";

    public static final String MESSAGE_LIST_OTHER = BASEURL + "/api/message/list/other?s=%s&uid=%s&p=%s";

    public static final String QR_GET = BASEURL + "/api/qr/get?batchNo=%s";

    /**
     * Slot order is oid then time.
     */
    public static final String ORDER_GET = BASEURL + "/api/transaction/order/get?oid=%s&time=%s";

    /**
     * The history.action key keeps its dot literally; slot order is uid, history.action, s, p.
     */
    public static final String ORDER_LIST = BASEURL + "/api/transaction/order/list?uid=%s&history.action=%s&s=%s&p=%s";

    public static final String ORDER_UPDATE = BASEURL + "/api/transaction/order/update";

    /**
     * p=1 and s=-1 are fixed in the string, so it takes no format arguments; POST_TERM_LIST,
     * ACTIVITY_TERM_LIST and GOODS_TERM_LIST follow the same pattern.
     */
    public static final String ORDER_TERM_LIST = BASEURL + "/api/goods/list/order/type?p=1&s=-1";

    public static final String GET_BALANCE = BASEURL + "/api/user/get/balance?uid=%s";

    public static final String Charge = BASEURL + "/api/transaction/charge";

    public static final String ORDER_CANCEL = BASEURL + "/api/transaction/order/cancelled";

    public static final String ORDER_REPAY = BASEURL + "/api/transaction/order/repay";

    /**
     * Five slots in the order s, p, tid, year, month.
     */
    public static final String ALBUM_MONTH = BASEURL + "/api/album/month?s=%s&p=%s&tid=%s&year=%s&month=%s";

    public static final String PHOTO_DEL = BASEURL + "/api/album/del/muti";

    public static final String ALL_ALBUM = BASEURL + "/mobile/album/all?tid=%s";

    public static final String ALBUM_UPLOAD = BASEURL + "/mobile/album/upload";

    public static final String UPDATE_USER_PROFILE = BASEURL + "/api/user/profile/modify";

    public static final String UPDATE_USER_GRAVATAR = BASEURL + "/api/user/gravatar/modify";

    public static final String ALIPAY_ASYNC = BASEURL + "/score/alipay/async";

    /**
     * Uses its own host rather than BASEURL, so changing BASEURL does not move it.
     */
    public static final String WENXUE_LOGIN = "http://x.babyapp.example/babyapp/login";

    public static final String INCOME_RECORD = BASEURL + "/api/user/transaction/income?s=%s&uid=%s&p=%s";

    public static final String My_GIVE_RECORD =  BASEURL + "/api/user/reward/expend?s=%s&uid=%s&p=%s";

    public static final String GIVE_ME_RECORD  = BASEURL + "/api/user/reward/income?s=%s&uid=%s&p=%s";

    public static final String EXPAND_RECORD =  BASEURL + "/api/user/transaction/expend?s=%s&uid=%s&p=%s";

    public static final String POPULAR_TIMELINE = BASEURL + "/api/diary/timeflow/share?s=%s&p=%s&uid=%s";

    /**
     * type=4 and enabled=1 are fixed; the slots take termIdList, p and s. ACTIVITY_LIST differs
     * only in type=3.
     */
    public static final String POST_LIST = BASEURL + "/api/content/list?type=4&enabled=1&termIdList=%s&p=%s&s=%s";

    /**
     * Same URL as ACTIVITY_DETAIL.
     */
    public static final String POST_DETAIL = BASEURL + "/api/post?postId=%s";

    public static final String POST_TERM_LIST = BASEURL + "/api/term/list/post_tag?p=1&s=-1";

    /**
     * s=-1 is fixed; only uid and tid are supplied.
     */
    public static final String API_TIMELINE_MONTH = BASEURL + "/api/diary/timeline/month?uid=%s&tid=%s&s=-1";

    public static final String API_DIARY_FOVOR = BASEURL + "/api/diary/favor";

    public static final String THANKS_GIVE = BASEURL + "/api/message/reply/reward";

    public static final String BUY_GIFT = BASEURL + "/api/goods/buy";

    /**
     * delFlag=0 is fixed here, while GET_GOODS_LIST fixes s=30 and takes p then delFlag as its
     * slots.
     */
    public static final String GOODS_LIST = BASEURL + "/api/goods/list?delFlag=0&termIdList=%s&p=%s&s=%s";

    public static final String IS_AGREE_CARE = BASEURL + "/api/timeline/attention/accept";

    public static final String CANCEL_ATTENTION = BASEURL + "/api/timeline/attention/del";

    public static final String ADD_CARE = BASEURL + "/api/timeline/attention/apply";

    public static final String ACTIVITY_DETAIL = BASEURL + "/api/post?postId=%s";

    public static final String ACTIVITY_LIST = BASEURL + "/api/content/list?type=3&enabled=1&termIdList=%s&p=%s&s=%s";

    public static final String GET_GOODS_LIST = BASEURL + "/api/goods/list?s=30&p=%s&delFlag=%s";

    public static final String GOODS_DETAIL = BASEURL + "/api/goods/get?id=%s&uid=%s";

    public static final String ACTIVITY_TERM_LIST = BASEURL + "/api/term/list/activity_tag?p=1&s=-1";

    public static final String GOODS_TERM_LIST = BASEURL + "/api/term/list/goods?p=1&s=-1";

    public static final String CHECK_UNREAD_MESSAGE = BASEURL + "/api/message/check?uid=%s";

    public static final String BIG_EVENT_DELETE = BASEURL + "/api/timeline/activity/delete";

    /**
     * BOOK_PIC_UPLOAD resolves to this same URL.
     */
    public static final String BOOK_PIC_REPLACE = BASEURL + "/api/book/item/change/pic";

    public static final String BOOK_THEME_LIST = BASEURL + "/api/book/theme/list";

    public static final String BOOK_THEME = BASEURL + "/api/book/theme?id=%s";

    public static final String BOOK_DELETE = BASEURL + "/api/book/del";

    public static final String BOOK_PIC_UPLOAD = BASEURL + "/api/book/item/change/pic";

    public static final String BOOK_BUY = BASEURL + "/api/book/buy";

    /**
     * Slot order is tid, p, s.
     */
    public static final String BIG_EVENT = BASEURL + "/api/timeline/activity?tid=%s&p=%s&s=%s";

    @Deprecated
    public static final String GET_EVENT = BASEURL + "/mobile/activity?tid=%s&activityType=event&pageNo=%s&pageSize=%s&timePoint=%s";

    public static final String BOOK_DRAFT_DETAIL = BASEURL + "/api/book/draft?uid=%s&tid=%s";

    public static final String BOOK_DRAFT_LIST = BASEURL + "/api/book/list?uid=%s&tid=%s";

    public static final String BOOK_DETAIL = BASEURL + "/api/book?uid=%s&id=%s";

    /**
     * Six slots in the order uid, tid, beginDate, endDate, p, s.
     */
    public static final String BOOK_GENERATE = BASEURL + "/api/book/generate?uid=%s&tid=%s&beginDate=%s&endDate=%s&p=%s&s=%s";

    public static final String GET_FAMILY_ROLE = BASEURL + "/mobile/family/role";

    /**
     * s=10 is fixed; slots are p then uid.
     */
    public static final String GET_POPULAR_DIARY = BASEURL + "/api/diary/popular/list?s=10&p=%s&uid=%s";

    public static final String WEB_EVENTS = BASEURL + "/events";

    public static final String WEB_READS = BASEURL + "/reads";

    /**
     * p=1 and s=-1 are fixed, leaving uid as the only slot.
     */
    public static final String MOBILE_TIMELINE_MENU = BASEURL + "/mobile/timeline/menu/?uid=%s&p=1&s=-1";

    public static final String DIARY_PICTURE_POST = BASEURL + "/mobile/diary/picture/upload/muti";

    public static final String SHARE_DIARY = BASEURL + "/mobile/diary/openurl?did=%s&uid=%s";

    public static final String DIARY_DETAIL = BASEURL + "/mobile/diary?did=%s&uid=%s";

    public static final String PRAISE = BASEURL + "/mobile/diary/favor?uid=%s&did=%s";

    public static final String COMMENT = BASEURL + "/mobile/diary/comment";

    /**
     * os=android is fixed; the only slot is ver.
     */
    public static final String VERSION_CHECK = BASEURL + "/api/version/check?os=android&ver=%s";

    public static final String AGREE_ADD_FAMILY = BASEURL + "/api/family/accept";

    /**
     * Slots are keyword, uid, pageNo, pageSize, with appId=1 fixed; String.format inserts the
     * keyword unchanged, so a keyword with spaces or & must be URL-encoded first.
     */
    public static final String SEARCH_FRAMLY = BASEURL + "/api/user/search?keyword=%s&uid=%s&pageNo=%s&pageSize=%s&appId=1";

    @Deprecated
    public static final String DELETE_EVENT = BASEURL + "/mobile/activity/delete?aid=%s&uid=%s&tid=%s";

    @Deprecated
    public static final String GET_ALL_BOOK = BASEURL + "/mobile/diary/month?uid=%s&tid=%s";

    public static final String MAKE_TIME_FLOW = BASEURL + "/mobile/timeline/timeflow/add";

    public static final String SYSTEMTIME = BASEURL + "/mobile/system/date";

    public static final String MODIFY_BABY_INFO = BASEURL + "/mobile/timeline/modify2";

    public static final String USER_PROFILE = BASEURL + "/api/user/profile?uid=%s";

    public static final String REFRESH_TIMELINE = BASEURL + "/mobile/timeline/?tid=%s";

    /**
     * Ends with a slash so a caller appends the attachment identifier directly; ATTACHMENTURL
     * follows the same pattern.
     */
    public static final String USERCENTERAVATAR = BASEURL + "/commons/ucenter/attachment/download/";

    public static final String ATTACHMENTURL = BASEURL + "/commons/attachment/download/";

    public static final String GET_CAPTCHA = BASEURL + "/text/send/regist";

    /**
     * {tid} is a named template variable, not a %s slot, so String.format leaves it unchanged; it
     * needs a client that expands named URI variables. MY_CARE_BABY uses {uid} the same way.
     */
    public static final String GET_BABY_INFO = BASEURL + "/mobile/timeline/?tid={tid}";

    public static final String GET_BOOK = BASEURL + "/mobile/timeline/monthdiaries?uid=%s&tid=%s&year=%s&month=%s";

    public static final String REGISTER = BASEURL + "/regist";

    /**
     * Same URL as OTHER_LOGIN.
     */
    public static final String OPENMOBILE_USER_LOGIN = BASEURL + "/login/rest";

    public static final String MY_CARE_BABY = BASEURL + "/mobile/attention/timelines?uid={uid}&p=1&s=-1";

    public static final String GET_CAPTCHA_FORGET = BASEURL + "/text/send/forget";

    public static final String OTHER_LOGIN = BASEURL + "/login/rest";

    public static final String OTHER_LOGIN_BINDING = BASEURL + "/binding/user";

    public static final String OPENMOBILE_PASSWORD_RESET = BASEURL + "/openmobile/password/reset";

    public static final String FEEDBACK_SAVE = BASEURL + "/api/feedback/save";

    public static final String PASSWORD_MODIFY = BASEURL + "/api/user/password/modify";

    public static final String USER_INFO = BASEURL + "/api/user/info?uid=%s&p=1&s=-1";

    public static final String SEND_CRASH_INFORMATION = BASEURL + "/api/log/save";

    public static final String UPLOAD_DIARY_PER_BABY = BASEURL + "/api/diary/save";

    public static final String UPLOAD_DIARY_MORE_BABY = BASEURL + "/api/diary/save/muti";

    @Deprecated
    public static final String TIMELINE_DIARY = BASEURL + "/mobile/timeline/diary?pageSize=10&uid=%s&tid=%s&pageNo=%s&timePoint=%s";

    /**
     * s=10 is fixed; the six slots are p, uid, tid, year, month, publicLevel.
     */
    public static final String RECORD_TIMELINE_DIARY = BASEURL + "/api/diary/timeline/diary?s=10&p=%s&uid=%s&tid=%s&year=%s&month=%s&publicLevel=%s";

    public static final String TIMEFLOW_GET = BASEURL + "/api/diary/timeflow/get?id=%s";

    public static final String TIMELINE_DELETE = BASEURL + "/api/timeline/delete";

    public static final String CONTENT_HOT = BASEURL + "/api/content/hot";

    public static final String DIARY_DELETE = BASEURL + "/api/diary/del";

    public static final String DIARY_DETAIL_DATA = BASEURL + "/api/diary?uid=%s&did=%s";

    /**
     * Slot order is s, p, tid.
     */
    public static final String GET_TIMELINE = BASEURL + "/api/diary/timeline/timeflow?s=%s&p=%s&tid=%s";

    public static final String UPLOAD_VOICE = BASEURL + "/mobile/sound/upload";

    /**
     * Sent as the Ucenter-Authorization header by all three header containers below.
     */
    public static final String UAcode = "UCENTER_AUTHORIZATION_PLACEHOLDER";

    /**
     * access fills both VerifyCode headers and access_code fills both Code headers in the
     * containers below.
     */
    public static final String access = "";

    public static final String access_code = "";

    public static final String JPUSH_TAGS="proTag";

    public static final String JPUSH_ALISA="brisania";

    /**
     * Mutable public static map shared by reference: BrisaniaHttpGet and BrisaniaHttpPost hand
     * this same instance to Volley when no headers are passed, so a put here changes the headers
     * of all such requests.
     */
    public static HashMap<String, String> volleyHeaders = new HashMap<>();

    static {
        // The static block runs once at class initialization, right after the field initializer
        // above, so the map is filled before any caller can read it.
        volleyHeaders.put("Ucenter-Authorization", UAcode);
        volleyHeaders.put("User-Code", access_code);
        volleyHeaders.put("User-VerifyCode", access);
        volleyHeaders.put("Ucenter-Code", access_code);
        volleyHeaders.put("Ucenter-VerifyCode", access);
        // Example: on API level 28 this sets User-Agent to Android/28.
        volleyHeaders.put("User-Agent", "Android/" + android.os.Build.VERSION.SDK_INT);
    }

    /**
     * HttpHeaders.add appends to a value list instead of replacing, so adding a name a second time
     * gives it two values rather than overwriting as HashMap.put does.
     */
    public static HttpHeaders requestHeaders = new HttpHeaders();

    static {
        requestHeaders.add("Ucenter-Authorization", UAcode);
        requestHeaders.add("User-Code", access_code);
        requestHeaders.add("User-VerifyCode", access);
        requestHeaders.add("Ucenter-Code", access_code);
        requestHeaders.add("Ucenter-VerifyCode", access);
        requestHeaders.add("User-Agent", "Android/" + android.os.Build.VERSION.SDK_INT);
    }

    /**
     * A single shared RequestParams instance carrying the same six headers, for requests made with
     * xUtils.
     */
    public static RequestParams requestParams = new RequestParams();

    static {
        requestParams.addHeader("Ucenter-Authorization", UAcode);
        requestParams.addHeader("User-Code", access_code);
        requestParams.addHeader("User-VerifyCode", access);
        requestParams.addHeader("Ucenter-Code", access_code);
        requestParams.addHeader("Ucenter-VerifyCode", access);
        requestParams.addHeader("User-Agent", "Android/" + android.os.Build.VERSION.SDK_INT);
    }
}
