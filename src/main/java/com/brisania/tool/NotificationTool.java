/*
 * Posts and cancels notifications by integer id through the NotificationManager fetched in the
 * constructor, adding light and sound defaults only while the screen is off.
 */
package com.brisania.tool;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;

import com.meet.baby.R;

public class NotificationTool {
	// Notification manager
	private NotificationManager mNotificationManager;

	// 记录调用活动的上下文对象
	private Context context;

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public NotificationTool(Context context) {
		this.context = context;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	/**
	 * 显示Notification
	 * 
	 * @param msg
	 */
	@TargetApi(16)
	public void display(int id, String msg) {
		// Auto-cancel removes the notification when the user taps it.
		Notification notification = new Notification.Builder(context)
				.setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("印象宝贝").setContentText(msg).build();
		// The screen state is read at each post; with the screen on no defaults are set, so the
		// notification arrives without light or sound.
		if (!isScreenOn()) {
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		// Posting again with an id that is already shown replaces that notification.
		mNotificationManager.notify(id, notification);
	}

	/**
	 * 取消Notification
	 * 
	 * @param id
	 */
	public void cancel(int id) {
		mNotificationManager.cancel(id);
	}

	/**
	 * 取消全部Notificaiton
	 */
	public void cancelAll() {
		mNotificationManager.cancelAll();
	}
	/**
	 * 判断屏幕是否为点亮状态
	 */
	private boolean isScreenOn() {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
}
