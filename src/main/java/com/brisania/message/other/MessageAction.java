/*
 * Renders one family-activity message as a styled line of text and prepares an Intent for the
 * screen that message should open. The constructor reads the current user's id from preferences
 * and loads that user's cached timeline list. setAction reads a MessageView and picks a format
 * string and target Activity from its action code. It then sets the text with the sender's name
 * highlighted, and callers can read isActive() and getIntent() afterwards. getTimeline and
 * isTimeline search the cached list, and getJson is a standalone Jackson helper.
 */
package com.brisania.message.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BabyHomePageActivity;
import com.brisania.activity.EventActivity;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.MessageView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.loved.fragment.BrisaniaLovedAttention;
import com.brisania.loved.fragment.BrisaniaLovedMember;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.List;

/*
 * 消息显示播报效果
 * */

public class MessageAction extends TextView {

    public static final String ACTION_SCHOOL_NOTICE = "school_notice";

    /**
     * Action codes, matched against MessageView.getAction() with equalsIgnoreCase, so "Publish"
     * and "publish" pick the same branch.
     */
    public static final String diary_publish = "publish";//发表日记
    public static final String diary_favor = "favor";//点赞
    public static final String diary_comment = "comment";//评论

    public static final String book_monthly = "book_monthly";//月刊发布

    public static final String timeline_attention = "timeline_attention";//关注
    public static final String family_accept = "family_accept";//接受亲情邀请。
    public static final String timeling_accept = "timeline_accept";//接受手机时间线邀请
    public static final String familymember_invite = "family_invite";

    private static final String familymember_applay = "apply";

    public static final String event = "event";//日记中的事件发生

    public static final String poo = "poo";//便便出现

    private static String parenting_book = "parenting_book";// 育儿公告

    public static final String radio_favor = "radio_favor";//电台点赞

    /**
     * Result of the last setAction call: it ends true only for publish, comment,
     * timeline_attention, favor or event, because the second dispatch chain resets it to false for
     * every other code.
     */
    private boolean active;
    public boolean isActive() {
        return active;
    }

    /**
     * Created once and reused by every setAction call, so its class and extras carry over from
     * earlier messages unless a later branch overwrites them.
     */
    private Intent intent;
    public Intent getIntent() {
        return intent;
    }

    private Context context;
    private List<AllBabyView> mTimelineViews;
    private long uid ;

    public MessageAction(Context context) {
        super(context);
        this.context = context;
        // Defaults to 0 when no uid is stored; the id also builds the cache key, e.g. uid 42 reads
        // "TimelineViews42".
        uid = PreferencesUtils.getLong(context, "uid", 0);
        // May be null on a cache miss; getTimeline checks for that before searching.
        mTimelineViews = (List<AllBabyView>) BrisaniaApplication.getCache().getAsObject("TimelineViews" + uid);
        intent = new Intent();
    }

    public void setAction(MessageView mMessageView) {
        active = true;
        String action1 = mMessageView.getAction();

        String action = "";
        String timelineName = "";
        long timelineId = uid;
        // A failure reading the timeline fields is printed and leaves timelineName empty, so
        // formatting still goes ahead.
        try {
            timelineName = mMessageView.getTimelineName();
            isTimeline(mMessageView.getTimelineId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String fromUserName = mMessageView.getFromUserName();
        // A missing name or the literal string "null" becomes "我" (me), so the name slot never
        // shows "null".
        if (fromUserName == null || fromUserName.equals("null")) {
            fromUserName = "我";
        }
        //极速亲情功能发送属性类无发送姓名
        String toUserName = mMessageView.getToUserName();
        if (toUserName == null || toUserName.equals("null")) {
            toUserName = "我";
        }
        // First pass: picks the text for every known code and, for the family and event codes, the
        // target screen; an unknown code clears active.
        if (action1.equalsIgnoreCase(diary_publish)) {
            action = getString(R.string.text_family_dynamic_publish, fromUserName, timelineName);
        } else if (action1.equalsIgnoreCase(diary_comment)){
            action = getString(R.string.text_family_dynamic_comment, fromUserName, timelineName);
        }else if (action1.equalsIgnoreCase(timeline_attention)) {
            action = getString(R.string.text_family_dynamic_timeline_attention, fromUserName, timelineName);
        } else if (action1.equalsIgnoreCase(diary_favor)) {
            action = getString(R.string.text_family_dynamic_favor, fromUserName, timelineName);
        } else if (action1.equalsIgnoreCase(familymember_invite)) {
            if((mMessageView.getToUserName() != null && !mMessageView.getToUserName().equalsIgnoreCase("null"))){
                action = getString(R.string.text_family_dynamic_family_invite, fromUserName, toUserName);
            }else{
                action = getString(R.string.text_family_dynamic_family_invite, fromUserName, toUserName);

            }
            intent.setClass(context, BrisaniaLovedMember.class);
        } else if (action1.equalsIgnoreCase(familymember_applay)) {
            action = getString(R.string.text_family_dynamic_family_apply, fromUserName, toUserName);
            intent.setClass(context, BrisaniaLovedMember.class);
        } else if (action1.equalsIgnoreCase(timeling_accept)) {
            // For an accepted timeline invite the accepting user's name (toUserName) comes first,
            // and the timeline id travels as "tid" to the baby home page.
            action = getString(R.string.text_family_dynamic_timeline_accept, toUserName, timelineName);
            intent.putExtra("tid", mMessageView.getTimelineId());
            intent.setClass(context, BabyHomePageActivity.class);
        } else if (action1.equalsIgnoreCase(family_accept)) {
            action = getString(R.string.text_family_dynamic_family_accept, fromUserName, toUserName);
            intent.setClass(context, BrisaniaLovedMember.class);
        } else if (action1.equalsIgnoreCase(event)) {
            action = getString(R.string.text_family_dynamic_event, fromUserName, timelineName);
            intent.setClass(context, EventActivity.class);
        } else if (action1.equalsIgnoreCase(poo)) {
            action = getString(R.string.text_family_dynamic_poo, fromUserName, timelineName);
        } else if (action1.equalsIgnoreCase(book_monthly)) {
            action = getString(R.string.text_book_monthly, fromUserName, timelineName);
        } else if (action1.equalsIgnoreCase(parenting_book)) {
            action = getString(R.string.text_parenting_book, fromUserName, timelineName);
        } else {
            active = false;
        }

        // Second pass: re-derives the text for the diary, attention and event codes and sets their
        // targets, passing the diary id as "did" with "other" set to true. Any code not listed
        // here sets active to false, so family and book codes end inactive even though the first
        // pass gave them text.
        if (action1.equalsIgnoreCase(diary_publish)) {
            action = getString(R.string.text_family_dynamic_publish, fromUserName, timelineName);
            intent.putExtra("did", mMessageView.getDiaryId());
            intent.putExtra("other", true);
            intent.setClass(context, BrisaniaDiaryDetailActivity.class);
        } else if (action1.equalsIgnoreCase(diary_comment)) {
            action = getString(R.string.text_family_dynamic_comment, fromUserName, timelineName);
            intent.putExtra("did", mMessageView.getDiaryId());
            intent.putExtra("other", true);
            intent.setClass(context, BrisaniaDiaryDetailActivity.class);
        } else if (action1.equalsIgnoreCase(timeline_attention)) {
            action = getString(R.string.text_family_dynamic_timeline_attention, fromUserName, timelineName);
            intent.putExtra("tid", mMessageView.getTimelineId());
            intent.setClass(context, BrisaniaLovedAttention.class);
        } else if (action1.equalsIgnoreCase(diary_favor)) {
            action = getString(R.string.text_family_dynamic_favor, fromUserName, timelineName);
            intent.putExtra("did", mMessageView.getDiaryId());
            intent.putExtra("other", true);
            intent.setClass(context, BrisaniaDiaryDetailActivity.class);
        } else if (action1.equalsIgnoreCase(event)) {
            action = getString(R.string.text_family_dynamic_event, fromUserName, timelineName);
            intent.setClass(context, EventActivity.class);
        } else {
            active = false;
        }
        // a title from the server replaces the generated message text
        if (null != mMessageView.getTitle() && mMessageView.getTitle().length() > 0) {
            // The sender's name goes first so the styling below, which covers the first
            // fromUserName.length() characters, lands on it; e.g. "我" plus a title styles index 0
            // to 1.
            action = fromUserName + "\n" + mMessageView.getTitle();
        }
        SpannableString spannableString = new SpannableString(action);
        int id1 = 0;
        int id2 = fromUserName.length();
        // Styling needs text longer than the name; an unknown code with no title leaves action
        // empty, so no span is set and the view shows nothing.
        if (spannableString.length() > fromUserName.length()) {
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, id1, id2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Bold, 13 sp converted to pixels, and green all apply to the same range from 0 to the
            // name length.
            AbsoluteSizeSpan sizeSpan13Sp = new AbsoluteSizeSpan(BrisaniaHelper.sp2px(13));
            spannableString.setSpan(sizeSpan13Sp, id1, id2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#5FA863"));
            spannableString.setSpan(colorSpan, id1, id2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        this.setText(spannableString);
    }

    /**
     * Formats a string resource with the given arguments through the view's own context.
     */
    private String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public boolean isTimeline(long timelineId) {
        AllBabyView mTimelineView = getTimeline(timelineId);
        if (mTimelineView != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear search of the cached list by id; returns null when the list was never loaded or holds
     * no match.
     */
    public AllBabyView getTimeline(long timelineId) {

        if (mTimelineViews != null) {
            for (int i = 0; i < mTimelineViews.size(); i++) {
                if (mTimelineViews.get(i).getId().equals(timelineId)) {
                    return mTimelineViews.get(i);
                }
            }
            return null;
        } else {
            return null;
        }
    }
    //json
    public static String getJson(Object data) {
        // Serializes any object to JSON with Jackson; on failure it returns null and logs only
        // when debug output is enabled.
        String json = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            json = mapper.writeValueAsString(data);
        } catch (JsonProcessingException e) {
            if(DebugConfig.debug) {
                Log.v("QiLog", "com.brisania.main.BrisaniaBase.getJson ~~~ " + e.toString());
            }
        }
        return json;
    }
}
