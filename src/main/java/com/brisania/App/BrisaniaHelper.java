/*
 * Static helpers shared across the app: public mutable location fields and constants, builders for
 * rounded and state-dependent GradientDrawable backgrounds, a confirm dialog wrapper, and text
 * utilities for JSON, HTML unescaping, phone checks, MD5, baby ages and mention coloring. Every
 * photo method goes through loadScaledBitmap. It decodes with a power-of-two sample size, scales
 * to the longest-side limit and applies the EXIF rotation. The caller then compresses the bitmap
 * to Base64 or to a file and recycles it.
 */
package com.brisania.App;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brisania.common.DebugConfig;
import com.brisania.interfaces.OnSureClick;
import com.brisania.widgets.BrisaniaCommDialog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全局的静态工具：屏幕尺寸换算、形状/状态 Drawable、对话框、JSON、图片压缩等。
 * 屏幕信息、px2dim/px2dip/px2sp/dip2px/sp2px、BrisaniaDrawableList 等通用部分继承自 BrisaniaTVHelper，
 * 这里只放手机版额外用到的成员。
 */
public class BrisaniaHelper extends BrisaniaTVHelper {

	// ---------------- 全局数据 ----------------

	/** 最近一次定位的经度，由 BrisaniaApplication 的定位回调写入，上传日记时带上 */
	public static double longitude;
	/** 最近一次定位的纬度 */
	public static double latitude;
	/** 最近一次定位的城市 */
	public static String city;

	/** 服务端返回的日期字符串格式，例如 2015-03-04 10:00:00 */
	public static SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/** 拍照保存的目录（相册 DCIM），照片放在其下的 Camera 目录 */
	public static final String PHOTO_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM";

	/** 通讯录中联系人名称含有这些称呼时，作为可邀请的亲人显示 */
	public static String inviteType = "爸|妈|爹|娘|爷|奶|姥|外公|外婆|老公|老婆|媳妇|亲爱的|宝贝|哥|姐|弟|妹|叔|姨|舅|姑|婶";

	/** 系统分享列表中不显示的应用（这些平台由各自的 SDK 单独分享），按包名或 Activity 名匹配 */
	public static String notShareWith = "com.tencent.mm|com.tencent.mobileqq|com.qzone|com.sina.weibo|bluetooth|com.android.nfc";

	/** 输入账号时自动补全的邮箱后缀 */
	public static String[] mAutoCompleteList = { "@qq.com", "@163.com", "@126.com", "@sina.com", "@sohu.com",
			"@gmail.com", "@hotmail.com", "@yahoo.com", "@139.com", "@foxmail.com" };

	/**
	 * 页面加载完后注入 WebView 的脚本：定义 setImage()，让正文图片按屏幕宽度显示，
	 * 点击图片时跳转到 "imageclick:" + 图片地址，由 shouldOverrideUrlLoading 打开大图。
	 */
	public static String jsHandleImage = "function setImage(){"
			+ "var imgs=document.getElementsByTagName('img');"
			+ "for(var i=0;i<imgs.length;i++){"
			+ "var img=imgs[i];"
			+ "img.style.maxWidth='100%';img.style.height='auto';"
			+ "img.onclick=function(){window.location.href='imageclick:'+this.src;};"
			+ "}"
			+ "}";

	/**
	 * 页面加载完后注入 WebView 的脚本：定义 JSCall(query)，
	 * 页面调用 JSCall('action=share') 等时跳转到 "js-call://" + query，由 shouldOverrideUrlLoading 处理。
	 */
	public static String jsHandleJSCall = "window.JSCall=function(query){"
			+ "window.location.href='js-call://'+encodeURIComponent(query);"
			+ "};";

	// ---------------- 形状 ----------------

	/**
	 * 四个角分别设置圆角半径的纯色矩形
	 * 
	 * @param color       填充颜色，如 "#5FA863"
	 * @param topLeft     左上角半径（像素）
	 * @param topRight    右上角半径
	 * @param bottomRight 右下角半径
	 * @param bottomLeft  左下角半径
	 */
	public static GradientDrawable BrisaniaSimpleRadiiShape(String color, float topLeft, float topRight,
			float bottomRight, float bottomLeft) {
		GradientDrawable mGradientDrawable = new GradientDrawable();
		// For example, corners (8, 8, 0, 0) round only the two top corners by 8 px.
		mGradientDrawable.setCornerRadii(radii(topLeft, topRight, bottomRight, bottomLeft));
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so color
		// must be a form such as "#5FA863".
		mGradientDrawable.setColor(Color.parseColor(color));
		return mGradientDrawable;
	}

	/**
	 * 同 BrisaniaSimpleRadiiShape，另加一圈描边
	 * 
	 * @param strokeColor 描边颜色
	 * @param strokeWidth 描边宽度（像素）
	 */
	public static GradientDrawable BrisaniaSimpleRadiiShapeStroke(String color, float topLeft, float topRight,
			float bottomRight, float bottomLeft, String strokeColor, int strokeWidth) {
		GradientDrawable mGradientDrawable = BrisaniaSimpleRadiiShape(color, topLeft, topRight, bottomRight,
				bottomLeft);
		mGradientDrawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
		return mGradientDrawable;
	}

	/**
	 * 带描边的圆角矩形
	 * 
	 * @param color        填充颜色
	 * @param mCornerRadius 圆角半径（像素）
	 * @param strokeColor  描边颜色
	 * @param strokeWidth  描边宽度（像素）
	 */
	public static GradientDrawable BrisaniaRoundShapeColorStroke(String color, int mCornerRadius,
			String strokeColor, int strokeWidth) {
		GradientDrawable mGradientDrawable = new GradientDrawable();
		mGradientDrawable.setCornerRadius(mCornerRadius);
		mGradientDrawable.setColor(Color.parseColor(color));
		mGradientDrawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
		return mGradientDrawable;
	}

	/**
	 * 带描边的圆角按钮背景：按下、获得焦点或选中时用 change 填充，否则用 normal 填充。
	 * 描边颜色与填充交叉使用：常态的描边为 normalStroke，按下时的描边为 changeStroke。
	 * 例如 ("#FFFFFF", "#5FA863", r, "#FFFFFF", "#5FA863", w)：常态是白边绿底，按下后是绿边白底。
	 * 
	 * @param change        按下时的填充颜色
	 * @param normal        常态的填充颜色
	 * @param mCornerRadius 圆角半径（像素）
	 * @param normalStroke  常态的描边颜色
	 * @param changeStroke  按下时的描边颜色
	 * @param strokeWidth   描边宽度（像素）
	 */
	public static StateListDrawable BrisaniaRoundShapeColorSelector(String change, String normal,
			int mCornerRadius, String normalStroke, String changeStroke, int strokeWidth) {
		GradientDrawable shapeChange = new GradientDrawable();
		shapeChange.setCornerRadius(mCornerRadius);
		shapeChange.setColor(Color.parseColor(change));
		shapeChange.setStroke(strokeWidth, Color.parseColor(changeStroke));

		GradientDrawable shapeNormal = new GradientDrawable();
		shapeNormal.setCornerRadius(mCornerRadius);
		shapeNormal.setColor(Color.parseColor(normal));
		shapeNormal.setStroke(strokeWidth, Color.parseColor(normalStroke));

		StateListDrawable stateListDrawable = new StateListDrawable();
		int pressed = android.R.attr.state_pressed;
		int focused = android.R.attr.state_focused;
		int selected = android.R.attr.state_selected;
		// StateListDrawable uses the first entry whose states all match, so the order decides the
		// result. Focused wins, then selected, then pressed while not focused, since pressed with
		// focus already matched the first entry. The empty set comes last and catches every other
		// state; placed earlier, it would hide the entries after it.
		stateListDrawable.addState(new int[] { focused }, shapeChange);
		stateListDrawable.addState(new int[] { selected }, shapeChange);
		stateListDrawable.addState(new int[] { pressed, -focused }, shapeChange);
		stateListDrawable.addState(new int[] {}, shapeNormal);
		return stateListDrawable;
	}

	/** GradientDrawable.setCornerRadii 需要的 8 个值：每个角 x、y 两个半径，顺序为左上、右上、右下、左下 */
	private static float[] radii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
		// Each corner gets the same x and y value, so the corners are circular arcs, never
		// elliptical.
		return new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft,
				bottomLeft };
	}

	// ---------------- 对话框 ----------------

	/**
	 * 确认对话框。文字参数可以是 String 或字符串资源 id（int / Integer）。
	 * 点左按钮回调 onClick(true)，点右按钮回调 onClick(false)，两者都会先关闭对话框。
	 * 
	 * @param headlineText 标题
	 * @param leftBtnText  左按钮文字
	 * @param rightBtnText 右按钮文字
	 * @param content      正文
	 * @param onClick      可为 null
	 */
	public static void ShowSureDialog(final Context context, Object headlineText, Object leftBtnText,
			Object rightBtnText, Object content, final OnSureClick onClick) {
		// The same callback serves both buttons, and its boolean argument tells them apart.
		showSureDialogInternal(context, headlineText, leftBtnText, rightBtnText, content, onClick, onClick);
	}

	/**
	 * 确认对话框，左右按钮各自有回调：点左按钮回调 leftClick.onClick(true)，
	 * 点右按钮回调 rightClick.onClick(false)，两者都会先关闭对话框。
	 */
	public static void ShowSureDialog(final Context context, String headlineText, String leftBtnText,
			String rightBtnText, String content, final OnSureClick leftClick, final OnSureClick rightClick) {
		showSureDialogInternal(context, headlineText, leftBtnText, rightBtnText, content, leftClick, rightClick);
	}

	private static void showSureDialogInternal(final Context context, Object headlineText, Object leftBtnText,
			Object rightBtnText, Object content, final OnSureClick leftClick, final OnSureClick rightClick) {
		// Listeners are attached before show(). Each button dismisses first, so the dialog is
		// already closed when the callback runs, and a null callback only closes it.
		final BrisaniaCommDialog mBrisaniaDialog = new BrisaniaCommDialog(context);
		mBrisaniaDialog.getmBrisaniaDialogView().getLeftBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBrisaniaDialog.dismiss();
				if (leftClick != null) {
					leftClick.onClick(true);
				}
			}
		});
		mBrisaniaDialog.getmBrisaniaDialogView().getRightBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBrisaniaDialog.dismiss();
				if (rightClick != null) {
					rightClick.onClick(false);
				}
			}
		});
		mBrisaniaDialog.getmBrisaniaDialogView().setHeadline(headlineText);
		mBrisaniaDialog.getmBrisaniaDialogView().setEditText(content);
		mBrisaniaDialog.getmBrisaniaDialogView().setBtnText(leftBtnText, rightBtnText);
		mBrisaniaDialog.show();
	}

	// ---------------- 文本 ----------------

	/**
	 * 对象转 JSON 字符串（Jackson，日期为毫秒数），失败时返回 null
	 */
	public static String getJsonString(Object object) {
		String json = null;
		try {
			// A new ObjectMapper is built on every call. A failure is logged only while
			// DebugConfig.debug is true, and null is then returned.
			json = new ObjectMapper().writeValueAsString(object);
		} catch (JsonProcessingException e) {
			if (DebugConfig.debug)
				Log.v("QiLog", "BrisaniaHelper.getJsonString ~~~ " + e.toString());
		}
		return json;
	}

	/**
	 * 去掉 html 标签并还原转义字符；null 返回 ""
	 */
	public static String getHtmlText(String text) {
		if (text == null) {
			return "";
		}
		@SuppressWarnings("deprecation")
		String temp = Html.fromHtml(text).toString();
		return HtmlFliterReverse(temp);
	}

	/** 还原 html 转义字符 */
	private static String HtmlFliterReverse(String in) {
		String out = in;
		// "&amp;" is replaced first, so a remaining "&amp;lt;" becomes "&lt;" and then "<" in this
		// same pass. replaceAll takes regular expressions, but none of these patterns contains a
		// special character.
		out = out.replaceAll("&amp;", "&");
		out = out.replaceAll("&lt;", "<");
		out = out.replaceAll("&gt;", ">");
		out = out.replaceAll("<br>", "\n");
		out = out.replaceAll("&quot;", "\"");
		out = out.replaceAll("&nbsp;", " ");
		out = out.replaceAll("&acute;", "\'");
		return out;
	}

	/**
	 * Anchored at both ends. For example, "13812345678" matches, but "12812345678" (second digit
	 * 2) and any 12-digit string do not.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为中国大陆手机号：1 开头、第二位 3-9、共 11 位数字（前后空格忽略）
	 */
	public static boolean isMobileNumber(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		// Only surrounding whitespace is trimmed; inner spaces, dashes or a "+86" prefix make the
		// check fail.
		return MOBILE_PATTERN.matcher(mobiles.trim()).matches();
	}

	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制；null 按 "" 计算
	 */
	public static String MD5(String string) {
		if (string == null) {
			string = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(string.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The nibble masks keep leading zeros, so the result is always 32 characters; for
				// example, byte 0x0F gives "0f".
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 宝宝在 date 这一天的年龄，按日历日计算（不看时分秒）。
	 * <ul>
	 * <li>出生当天："出生当天"</li>
	 * <li>出生以后："X岁Y个月Z天"，为 0 的部分省略，例如 "3天"、"2个月"、"1岁5天"</li>
	 * <li>出生以前："出生前N天"</li>
	 * <li>任一日期为 null：""</li>
	 * </ul>
	 * 不足一个月时按天数计；月份从生日那天起按月累加（1 月 31 日出生的到 2 月 28 日满一个月）。
	 * 
	 * @param date      要计算年龄的日期（如日记的创建时间）
	 * @param birthdate 生日
	 * @param simple    true 时满一个月后不再显示天数，例如 "1岁2个月"
	 */
	public static String getBabyYMD(Date date, Date birthdate, boolean simple) {
		if (date == null || birthdate == null) {
			return "";
		}
		// Both dates are moved to noon of their own day, so times of day are ignored and the same
		// calendar day compares equal.
		Calendar birth = dayOf(birthdate);
		Calendar day = dayOf(date);
		if (day.before(birth)) {
			return "出生前" + daysBetween(day, birth) + "天";
		}
		// Here day is neither before nor after birth, so both fall on the same day.
		if (!day.after(birth)) {
			return "出生当天";
		}
		// Counts calendar months from the year and month fields alone, which can overshoot by one.
		// For example, birth Jan 31 with date Mar 1 in a non-leap year gives 2.
		int months = (day.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
				+ (day.get(Calendar.MONTH) - birth.get(Calendar.MONTH));
		// The anchor is always birth plus months, never a chain of one-month steps, so clamping at
		// short months cannot pile up. In the example, Jan 31 + 2 = Mar 31, which is after Mar 1,
		// so months drops to 1 and the anchor becomes Feb 28.
		Calendar anchor = addMonths(birth, months);
		if (anchor.after(day)) {
			months--;
			anchor = addMonths(birth, months);
		}
		// Feb 28 to Mar 1 is 1 day, so the result is "1个月1天". As another trace, birth 2014-05-10
		// with date 2015-06-12 gives 13 months, anchor 2015-06-10 and 2 days: "1岁1个月2天", or
		// "1岁1个月" when simple.
		int days = daysBetween(anchor, day);
		int years = months / 12;
		months = months % 12;

		StringBuilder sb = new StringBuilder();
		if (years > 0) sb.append(years).append("岁");
		if (months > 0) sb.append(months).append("个月");
		if (days > 0 && !(simple && sb.length() > 0)) sb.append(days).append("天");
		return sb.toString();
	}

	/** 该日期当天中午 12 点（避开夏令时切换造成的整天误差） */
	private static Calendar dayOf(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static Calendar addMonths(Calendar from, int months) {
		Calendar c = (Calendar) from.clone();
		c.add(Calendar.MONTH, months);
		return c;
	}

	private static int daysBetween(Calendar from, Calendar to) {
		// Dividing by a day's milliseconds and rounding absorbs a 23- or 25-hour day across a
		// daylight-saving change; 23 hours gives 0.958, which rounds to 1.
		return Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000f);
	}

	private static final Pattern MENTION_PATTERN = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");

	/**
	 * 把 TextView 文本中的 "@昵称" 标成绿色
	 */
	public static void extractMention2Link(TextView v) {
		if (v == null || v.getText() == null) {
			return;
		}
		CharSequence text = v.getText();
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = MENTION_PATTERN.matcher(text);
		boolean found = false;
		while (matcher.find()) {
			// A new span object is made per match, because setting one span instance again on a
			// Spannable moves it instead of adding another.
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#5FA863")), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			found = true;
		}
		// The text is replaced only when at least one mention was found; otherwise the view keeps
		// its text as it was.
		if (found) {
			v.setText(spannable);
		}
	}

	// ---------------- 系统 ----------------

	/**
	 * 复制文本到剪贴板
	 */
	public static void copy(Context context, String content) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Nothing is copied when the clipboard service is unavailable.
		if (cmb != null) {
			cmb.setPrimaryClip(ClipData.newPlainText("text", content));
		}
	}

	/**
	 * @return 应用的 versionName，取不到时返回 ""
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Both a missing versionName and a NameNotFoundException give "".
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// ---------------- 图片压缩 ----------------

	/** 日记照片的最长边 */
	private static final int PHOTO_MAX_SIDE = 1280;
	/** 照片书图片的最长边（印刷用，保留更多像素） */
	private static final int BOOK_MAX_SIDE = 2048;
	/** Base64 上传的照片压缩到的目标大小 */
	private static final int PHOTO_TARGET_BYTES = 200 * 1024;

	/**
	 * 读取本地照片，按 EXIF 方向摆正、缩小到最长边不超过 1280，
	 * 以 JPEG 压缩到约 200KB 以内，返回 Base64 字符串（不换行）。
	 * 
	 * @return 文件不存在或无法解码时返回 ""
	 */
	public static String getCompressPhotoFromPath(String path) {
		Bitmap bitmap = loadScaledBitmap(path, PHOTO_MAX_SIDE);
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Starts at quality 90 and lowers it by 10 while the output exceeds 200 KB, trying at most
		// 90, 80, 70, 60, 50 and 40. After quality 40 the result can still be larger than the
		// target.
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > PHOTO_TARGET_BYTES && quality > 40) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// The pixels are no longer needed once the bytes are in the stream, so the bitmap is
		// released before encoding.
		bitmap.recycle();
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 把日记照片缩小（最长边 1280、按 EXIF 摆正）后写到 newFilePath。
	 * 目标文件名以 .png 结尾时存为 PNG，否则存为质量 80 的 JPEG。源文件无法读取时不写文件。
	 */
	public static void getCompressImage(String srcPath, String newFilePath) {
		saveScaled(srcPath, newFilePath, PHOTO_MAX_SIDE);
	}

	/**
	 * 同 getCompressImage，但保留更大的尺寸（最长边 2048），用于照片书
	 */
	public static void getCompressBookImage(String srcPath, String newFilePath) {
		saveScaled(srcPath, newFilePath, BOOK_MAX_SIDE);
	}

	private static void saveScaled(String srcPath, String newFilePath, int maxSide) {
		Bitmap bitmap = loadScaledBitmap(srcPath, maxSide);
		// Nothing is written when decoding fails or no target path is given.
		if (bitmap == null || newFilePath == null) {
			return;
		}
		File target = new File(newFilePath);
		File dir = target.getParentFile();
		// Missing parent directories are created first. If that fails, the FileOutputStream below
		// throws and the error is only logged.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// Lowercased with a fixed locale, so ".PNG" also selects PNG. PNG is lossless, so its
		// quality value 100 has no effect.
		boolean png = newFilePath.toLowerCase(Locale.US).endsWith(".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(target);
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 80, out);
			out.flush();
		} catch (IOException e) {
			if (DebugConfig.debug)
				Log.v("QiLog", "BrisaniaHelper.saveScaled ~~~ " + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			// Recycled in finally, so the decoded bitmap is released whether or not the write
			// succeeded.
			bitmap.recycle();
		}
	}

	/**
	 * 解码图片，最长边不超过 maxSide，并按 EXIF 方向旋转
	 * 
	 * @return 文件不存在或无法解码时返回 null
	 */
	private static Bitmap loadScaledBitmap(String path, int maxSide) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass reads the dimensions without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int inSampleSize = 1;
		// inSampleSize doubles only while the halved long side would still reach maxSide, so
		// decoding never drops below the limit. For example, a 4000 px side with maxSide 1280
		// stops at 2, because 4000/4 = 1000 < 1280, and decodes about 2000 px.
		while (longSide / (inSampleSize * 2) >= maxSide) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The exact remaining reduction is done by the matrix; in the example, 1280 / 2000 = 0.64.
		// A result of 1 means no scaling.
		float scale = Math.min(1f, (float) maxSide / Math.max(w, h));
		int degree = readPictureDegree(path);
		if (scale < 1f || degree != 0) {
			Matrix matrix = new Matrix();
			if (scale < 1f) matrix.postScale(scale, scale);
			// Rotation is applied after scaling. Because scale uses the longest side, a 90 or 270
			// degree turn still stays within maxSide.
			if (degree != 0) matrix.postRotate(degree);
			Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			// createBitmap can return the source itself when the matrix changes nothing, so the
			// source is recycled only when a new bitmap was made.
			if (result != bitmap) {
				bitmap.recycle();
			}
			bitmap = result;
		}
		return bitmap;
	}

	/** 照片 EXIF 中记录的旋转角度（0/90/180/270） */
	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are mapped. Flipped or transposed orientations, a
			// missing tag and an unreadable file all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
