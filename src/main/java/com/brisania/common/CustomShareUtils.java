/*
 * Three send methods each build a request for one SDK after a precondition check: WeChat and Weibo
 * need their client installed, and QQ and Weibo need an Activity context. WeChat and Weibo go
 * through loadImage, which decodes the cover on a new thread and posts the Bitmap back via
 * mainHandler before the request is sent. QQ passes the image address to its SDK unchanged. Texts
 * pass through limit, which maps null to an empty string and cuts by char count.
 */
package com.brisania.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brisania.tool.PromptTool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page (title, summary, link, cover image) to WeChat (chat or Moments), QQ or Sina
 * Weibo through their SDKs.
 * <p>
 * The cover is given as a URL, or as a file path when isLocalImage is true. WeChat and Weibo need
 * the picture itself, so it is loaded on a worker thread first; the share is then sent from the
 * main thread.
 */
public class CustomShareUtils {
	private static final String TAG = "CustomShareUtils";

	/**
	 * Each send method passes its key to that SDK's factory or register call.
	 */
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String QQ_APP_ID = "YOUR_TENCENT_APP_ID";
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";

	/** WeChat scene: 0 chat, 1 Moments */
	public static final int SCENE_SESSION = SendMessageToWX.Req.WXSceneSession;
	public static final int SCENE_TIMELINE = SendMessageToWX.Req.WXSceneTimeline;

	/** Thumbnails must stay under 32 KB for WeChat. */
	private static final int THUMB_SIZE = 120;
	/**
	 * toThumbData re-encodes until the JPEG is at most this many bytes, 32768.
	 */
	private static final int THUMB_MAX_BYTES = 32 * 1024;

	/**
	 * Shared by every load so that results reach the listener on the main thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private CustomShareUtils() {
	}

	/**
	 * @param scene 0 = chat (好友), 1 = Moments (朋友圈)
	 */
	public static void sendToWeixin(final Context context, final String title, final String content,
			final String url, final String imageUrl, final boolean isLocalImage, final int scene) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, false);
		// The install check runs before any image loading, so a missing client never starts a
		// thread.
		api.registerApp(WECHAT_APP_ID);
		if (!api.isWXAppInstalled()) {
			PromptTool.showBrisaniaCenterToast(context, "您还未安装微信客户端");
			return;
		}
		// Everything below runs in the callback, after the cover has loaded or failed.
		loadThumb(imageUrl, isLocalImage, new OnThumbListener() {
			@Override
			public void onThumb(Bitmap thumb) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = limit(title, 100);
				msg.description = limit(content, 200);
				if (thumb != null) {
					msg.thumbData = toThumbData(thumb);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current millis keep each request's transaction tag distinct, for example
				// "webpage" followed by that number.
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = msg;
				// Only 1 selects Moments; any other value shares to a chat.
				req.scene = scene == 1 ? SCENE_TIMELINE : SCENE_SESSION;
				// A false return from sendReq shows the failure toast; a true return shows
				// nothing.
				if (!api.sendReq(req)) {
					PromptTool.showBrisaniaCenterToast(context, "分享失败");
				}
			}
		});
	}

	public static void sendToQQ(final Context context, String title, String content, String url,
			String imageUrl, boolean isLocalImage) {
		if (!(context instanceof Activity)) {
			Log.w(TAG, "sendToQQ needs an Activity");
			return;
		}
		// The SDK gets the application context, while shareToQQ below needs the Activity itself,
		// which is why the instanceof check comes first.
		Tencent tencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, limit(title, 30));
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, limit(content, 40));
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		if (!TextUtils.isEmpty(imageUrl)) {
			// QQ takes both a web address and a local path here.
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		}
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "宝贝日记");
		tencent.shareToQQ((Activity) context, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				PromptTool.showBrisaniaCenterToast(context, "分享成功");
			}

			@Override
			public void onError(UiError error) {
				PromptTool.showBrisaniaCenterToast(context, "分享失败");
			}

			@Override
			public void onCancel() {
			}
		});
	}

	public static void sendToSina(final Context context, final String title, final String content,
			final String url, final String imageUrl, final boolean isLocalImage) {
		if (!(context instanceof Activity)) {
			Log.w(TAG, "sendToSina needs an Activity");
			return;
		}
		final IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(context, SINA_APP_KEY);
		weiboShareAPI.registerApp();
		if (!weiboShareAPI.isWeiboAppInstalled()) {
			PromptTool.showBrisaniaCenterToast(context, "您还未安装微博客户端");
			return;
		}
		// Weibo gets a larger picture than the WeChat thumbnail, with its longest side at most 480
		// pixels instead of 120.
		loadImage(imageUrl, isLocalImage, 480, new OnThumbListener() {
			@Override
			public void onThumb(Bitmap image) {
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				TextObject textObject = new TextObject();
				// Weibo shows one text: title, summary and the link, e.g. "标题 内容 http://…".
				StringBuilder text = new StringBuilder();
				if (!TextUtils.isEmpty(title)) {
					text.append(title).append(' ');
				}
				if (!TextUtils.isEmpty(content)) {
					text.append(limit(content, 100)).append(' ');
				}
				if (!TextUtils.isEmpty(url)) {
					text.append(url);
				}
				// trim drops the trailing space when the url is empty, so title "A" and content
				// "B" give "A B".
				textObject.text = text.toString().trim();
				weiboMessage.textObject = textObject;
				// Without a picture, the message carries text only.
				if (image != null) {
					ImageObject imageObject = new ImageObject();
					imageObject.setImageObject(image);
					weiboMessage.imageObject = imageObject;
				}
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				// The request is sent with the Activity that the instanceof check guaranteed.
				weiboShareAPI.sendRequest((Activity) context, request);
			}
		});
	}

	// ---------------- images ----------------

	private interface OnThumbListener {
		/** Runs on the main thread; thumb is null when the picture could not be loaded. */
		void onThumb(Bitmap thumb);
	}

	private static void loadThumb(String imageUrl, boolean isLocalImage, OnThumbListener listener) {
		loadImage(imageUrl, isLocalImage, THUMB_SIZE, listener);
	}

	private static void loadImage(final String imageUrl, final boolean isLocalImage, final int size,
			final OnThumbListener listener) {
		if (TextUtils.isEmpty(imageUrl)) {
			// With no address, the listener runs at once on the caller's thread, not through
			// mainHandler.
			listener.onThumb(null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					if (isLocalImage) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imageUrl, options);
						int sample = 1;
						// Picks the largest power-of-two sample that keeps the longest side at or
						// above size: a 4000x3000 file with size 120 stops at 32, decoding to
						// about 125x94.
						while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
							sample *= 2;
						}
						// A fresh Options clears inJustDecodeBounds so that the second decode
						// returns pixels.
						options = new BitmapFactory.Options();
						options.inSampleSize = sample;
						bitmap = BitmapFactory.decodeFile(imageUrl, options);
					} else {
						bitmap = ImageLoader.getInstance().loadImageSync(imageUrl, new ImageSize(size, size));
					}
					// Sampling only gets close to size, so an exact scale follows: 125x94 with a
					// ratio of 0.96 becomes 120x90.
					if (bitmap != null && Math.max(bitmap.getWidth(), bitmap.getHeight()) > size) {
						float ratio = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
						bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)),
								Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
					}
				} catch (Throwable e) {
					// Any failure, OutOfMemoryError included, ends in a null Bitmap, which each
					// caller treats as no picture.
					Log.w(TAG, "loadImage " + imageUrl + ": " + e);
					bitmap = null;
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onThumb(result);
					}
				});
			}
		}).start();
	}

	/** JPEG bytes of the thumbnail, lowering the quality until it fits WeChat's 32 KB. */
	private static byte[] toThumbData(Bitmap thumb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps through 90, 70, 50, 30 and 10 and stops at 10, returning those bytes
		// whatever their size.
		while (out.size() > THUMB_MAX_BYTES && quality > 10) {
			quality -= 20;
			out.reset();
			thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	private static String limit(String text, int max) {
		if (text == null) {
			return "";
		}
		// Cuts by UTF-16 units, so limit("abcdef", 4) is "abcd".
		return text.length() > max ? text.substring(0, max) : text;
	}
}
