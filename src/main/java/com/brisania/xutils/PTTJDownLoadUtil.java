/*
 * Downloads one URL by streaming the body into a .tmp file next to the target and renaming it onto
 * the target only after the whole body is written, so the target name only ever holds a complete
 * download. It blocks the calling thread for the whole transfer and reports the outcome as a
 * boolean instead of throwing.
 */
package com.brisania.xutils;

import android.content.Context;
import android.util.Log;

import com.brisania.common.DebugConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把网络文件下载到应用私有目录（Context.getFileStreamPath 能找到的位置）
 */
public class PTTJDownLoadUtil {

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	private Context mContext;

	public PTTJDownLoadUtil(Context context) {
		mContext = context;
	}

	/**
	 * 同步下载，须在子线程调用
	 * 
	 * @param url      文件地址
	 * @param fileName 保存的文件名（不含路径），保存到 mContext.getFileStreamPath(fileName)
	 * @return 下载完整成功返回 true；失败时删除不完整的文件并返回 false
	 */
	public boolean downFiletoDecive(String url, String fileName) {
		if (url == null || url.length() == 0 || fileName == null || fileName.length() == 0) {
			return false;
		}
		File target = mContext.getFileStreamPath(fileName);
		// Written first and renamed at the end; the finally block deletes it if anything fails.
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		boolean success = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			// Any status but 200 is a failure, including other 2xx codes; the finally block still
			// runs on this return.
			if (code != HttpURLConnection.HTTP_OK) {
				if (DebugConfig.debug)
					Log.v("QiLog", "PTTJDownLoadUtil.downFiletoDecive ~~~ http " + code + " " + url);
				return false;
			}
			is = conn.getInputStream();
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			// Closed and nulled before the rename so the data is flushed to disk and the finally
			// block does not close it again.
			fos.close();
			fos = null;
			// The old file is removed so the rename can take its name; if the rename still fails,
			// success stays false and the temp file is deleted below.
			if (target.exists()) {
				target.delete();
			}
			success = temp.renameTo(target);
		} catch (IOException e) {
			if (DebugConfig.debug)
				Log.v("QiLog", "PTTJDownLoadUtil.downFiletoDecive ~~~ " + e.toString());
			success = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Covers every failure path, including an IOException in the middle of the copy and a
			// failed rename.
			if (!success && temp.exists()) {
				temp.delete();
			}
		}
		return success;
	}
}
