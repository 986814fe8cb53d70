/*
 * Keeps a disk cache in which each key maps to a file named with the MD5 hex of the key. Strings
 * are stored as raw UTF-8 bytes with suffix ".s", and other objects are stored by Java
 * serialization with suffix ".o". get() hands out one shared instance per absolute directory path,
 * and every public read, write and clear is synchronized on that instance. Each write first
 * removes both files of the key, so a key holds at most one kind of value. A failed write or an
 * undeserializable object has its file deleted.
 */
package com.brisania.App;

import android.content.Context;
import android.util.Log;

import com.brisania.common.DebugConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 以字符串为键的简单磁盘缓存。每个键对应缓存目录下的一个文件：
 * 字符串按 UTF-8 原文保存，其它对象用 Java 序列化保存（对象及其内容必须实现 Serializable）。
 * 同一目录只创建一个实例，读写都在该实例上同步。
 */
public class ACache {

	private static final String DEFAULT_NAME = "ACache";
	private static final String SUFFIX_STRING = ".s";
	private static final String SUFFIX_OBJECT = ".o";

	/**
	 * Keyed by absolute path, so get(ctx) and get(ctx, "ACache") return the same instance. The map
	 * itself is the lock for lookup and creation.
	 */
	private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

	private final File mCacheDir;

	/**
	 * 默认目录 getCacheDir()/ACache
	 */
	public static ACache get(Context ctx) {
		return get(ctx, DEFAULT_NAME);
	}

	/**
	 * @param cacheName 缓存目录名，位于 getCacheDir() 下
	 */
	public static ACache get(Context ctx, String cacheName) {
		File dir = new File(ctx.getCacheDir(), cacheName);
		synchronized (mInstanceMap) {
			String path = dir.getAbsolutePath();
			ACache cache = mInstanceMap.get(path);
			if (cache == null) {
				cache = new ACache(dir);
				mInstanceMap.put(path, cache);
			}
			return cache;
		}
	}

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
			log("can't make dirs in " + mCacheDir.getAbsolutePath());
		}
	}

	// ---------------- String ----------------

	/**
	 * 保存字符串；value 为 null 时删除该键
	 */
	public synchronized void put(String key, String value) {
		// Clearing both suffixes first means a string stored over an object, or the reverse, never
		// leaves the old file behind. A null value ends here as a pure delete.
		remove(key);
		if (value == null) {
			return;
		}
		writeBytes(file(key, SUFFIX_STRING), value.getBytes(UTF8));
	}

	/**
	 * @return 保存的字符串；没有或读取失败时返回 null
	 */
	public synchronized String getAsString(String key) {
		byte[] data = readBytes(file(key, SUFFIX_STRING));
		return data == null ? null : new String(data, UTF8);
	}

	// ---------------- Object ----------------

	/**
	 * 保存一个可序列化的对象（如 ArrayList&lt;DiaryView&gt;、Login、HashMap）；
	 * value 为 null 时删除该键。序列化失败时不保存，原有的值也已被删除。
	 */
	public synchronized void put(String key, Object value) {
		if (value instanceof String) {
			put(key, (String) value);
			return;
		}
		remove(key);
		if (value == null) {
			return;
		}
		// Non-serializable values are refused after the old value is already gone, so the key ends
		// up empty.
		if (!(value instanceof Serializable)) {
			log("put " + key + ": not Serializable " + value.getClass().getName());
			return;
		}
		File target = file(key, SUFFIX_OBJECT);
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
			oos.writeObject(value);
			oos.flush();
		} catch (IOException e) {
			log("put " + key + ": " + e.toString());
			// Closing here and nulling the reference makes the finally block's close a no-op. The
			// partly written file is deleted so a later read never finds a truncated stream.
			closeQuietly(oos);
			oos = null;
			target.delete();
		} finally {
			closeQuietly(oos);
		}
	}

	/**
	 * @return 保存的对象；没有、读取失败或类已改变时返回 null
	 */
	public synchronized Object getAsObject(String key) {
		File f = file(key, SUFFIX_OBJECT);
		// A missing file returns null without logging; only a file that exists but fails to
		// deserialize is logged and removed.
		if (!f.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));
			return ois.readObject();
		} catch (Exception e) {
			// 数据损坏或类已不兼容：丢弃这条缓存
			log("getAsObject " + key + ": " + e.toString());
			closeQuietly(ois);
			ois = null;
			f.delete();
			return null;
		} finally {
			closeQuietly(ois);
		}
	}

	// ---------------- 管理 ----------------

	/**
	 * 删除一个键（字符串和对象两种文件）
	 */
	private boolean remove(String key) {
		// Both deletes are stored before the OR, so the second one still runs when the first
		// succeeds. The result is true when either kind of file existed.
		boolean a = file(key, SUFFIX_STRING).delete();
		boolean b = file(key, SUFFIX_OBJECT).delete();
		return a || b;
	}

	/**
	 * 删除本缓存目录下的全部数据
	 */
	public synchronized void clear() {
		// Only direct children are deleted. listFiles gives null when the directory is missing,
		// which is treated as nothing to clear.
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	// ---------------- 内部 ----------------

	private static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

	/** 键可能含有 / 等字符，文件名用键的 MD5 */
	private File file(String key, String suffix) {
		// Recreates the directory when something outside this class removed it after construction.
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
		// String.valueOf turns a null key into "null", so a null key and the literal key "null"
		// share the same files.
		return new File(mCacheDir, hashKey(String.valueOf(key)) + suffix);
	}

	private static String hashKey(String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(key.getBytes(UTF8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, high nibble first, and the masks
				// drop sign extension. For example, byte 0xA3 gives "a3" and 0x05 gives "05", so
				// the 16-byte digest always yields 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}

	private void writeBytes(File f, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			log("write " + f.getName() + ": " + e.toString());
			closeQuietly(out);
			out = null;
			f.delete();
		} finally {
			closeQuietly(out);
		}
	}

	private byte[] readBytes(File f) {
		if (!f.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			// The buffer is sized from the file length at open time. Reads loop because one read
			// may return fewer bytes than asked, and a file that ends early is trimmed to the
			// bytes actually read.
			byte[] data = new byte[(int) f.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) break;
				off += n;
			}
			if (off < data.length) {
				byte[] shorter = new byte[off];
				System.arraycopy(data, 0, shorter, 0, off);
				data = shorter;
			}
			return data;
		} catch (IOException e) {
			log("read " + f.getName() + ": " + e.toString());
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void log(String msg) {
		if (DebugConfig.debug) Log.v("QiLog", "ACache ~~~ " + msg);
	}
}
