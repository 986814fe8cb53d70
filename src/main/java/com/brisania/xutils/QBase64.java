package com.brisania.xutils;

import android.util.Base64;

/**
 * 标准 Base64 编码（不换行）
 */
public class QBase64 {

	/** 不带任何选项 */
	public static final int NO_OPTIONS = 0;

	private QBase64() {
	}

	/**
	 * @param source  要编码的数据
	 * @param options 保留参数，目前只支持 NO_OPTIONS
	 * @return Base64 字符串，不含换行
	 */
	public static String encodeBytes(byte[] source, int options) {
		if (source == null) {
			// Null input gives an empty string, never null.
			return "";
		}
		// options is ignored; NO_WRAP keeps the output on one line.
		return Base64.encodeToString(source, Base64.NO_WRAP);
	}
}
