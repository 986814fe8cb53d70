package com.brisania.xutils;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 为代码创建的 View 生成唯一的 id
 */
public class ViewIdGenerator {

	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	private ViewIdGenerator() {
	}

	/**
	 * 与 View.generateViewId 相同：返回一个不与 aapt 生成的 id（0x7f......）冲突的正整数。
	 * API 17 起直接使用系统的计数器，这样与系统生成的 id 也不会重复。
	 */
	public static int getId() {
		// From API 17 the system counter is used so ids never collide with ones the framework
		// generated.
		if (Build.VERSION.SDK_INT >= 17) {
			return View.generateViewId();
		}
		for (;;) {
			final int result = sNextGeneratedId.get();
			// aapt 生成的 id 高字节非 0，所以只用 0x00FFFFFF 以下的值
			int newValue = result + 1;
			// Wraps from 0x00FFFFFF back to 1, so 0, which is View.NO_ID, is never returned.
			if (newValue > 0x00FFFFFF) newValue = 1;
			// Retries when another thread advanced the counter first, so no two callers get the
			// same id.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
}
