/*
 * Registers the device's push alias or tags only after checking the input. setTag and setAlias
 * show a short Toast and stop on empty or badly formed input. Otherwise they hand the value to
 * JPushInterface.setAliasAndTags, each with its own shared callback. The callbacks only log the
 * asynchronous result, so callers get no success or failure signal back.
 */
package com.brisania.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brisania.log.CustomLog;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JPushCustomUtil {
	private static final String TAG = "JPush";

	/**
	 * Shared by every setAlias call. Code 0 logs success and 6002, the timeout case per its
	 * message, logs at debug level with no retry. Any other code logs at error level.
	 */
	private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set alias success";
				CustomLog.d(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias due to timeout. Try again after 60s.";
				CustomLog.d(TAG, logs);
				break;
			default:
				logs = "Failed with errorCode = " + code;
				CustomLog.e(TAG, logs);
			}
		}

	};

	private static final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag success";
				CustomLog.d(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set tags due to timeout. Try again after 60s.";
				CustomLog.d(TAG, logs);
				break;
			default:
				logs = "Failed with errorCode = " + code;
				CustomLog.e(TAG, logs);
			}
		}

	};
	
	public static boolean isValidTagAndAlias(String s) { // check tag or alias format
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	public static void setTag(Context context, String tag) { // set tag
		if (TextUtils.isEmpty(tag)) {
			Toast.makeText(context, "TAG不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else {
			String[] sArray = tag.split(",");
			// String.split drops trailing empty pieces, and the LinkedHashSet removes duplicates
			// while keeping order, so "vip,beta,vip" sends [vip, beta]. A single invalid piece
			// aborts the whole call before anything is sent.
			Set<String> tagSet = new LinkedHashSet<String>();
			for (String sTagItme : sArray) {
				if (!isValidTagAndAlias(sTagItme)) {
					Toast.makeText(context, "格式不对", Toast.LENGTH_SHORT).show();
					return;
				}
				tagSet.add(sTagItme);
			}

			JPushInterface.setAliasAndTags(context, null, tagSet, mTagsCallback);
		}
	}

	public static void setAlias(Context context, String alias) { // set alias
		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(context, "Alias不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isValidTagAndAlias(alias)) {
			Toast.makeText(context, "格式不对", Toast.LENGTH_SHORT).show();
			return;
		}
		JPushInterface.setAliasAndTags(context, alias, null, mAliasCallback);
	}

}
