package com.brisania.diary;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A user acting against the backend stand-in over HTTP, as the app would for him (form posts and gets with
 * his uid): makes babies, diaries, comments, likes, tips for the tests of this package.
 */
final class Actor {

	static final String HOST = "http://www.babyapp.example";

	final long uid;

	Actor(long uid) {
		this.uid = uid;
	}

	/** A new user who can log in. */
	static Actor register(String account, String nickname) {
		// The password is "pw" plus the account, so an Actor can log in with that.
		return new Actor(backend.Backend.addUser(account, "pw" + account, nickname));
	}

	/** Creates a baby of this user; returns its id. */
	long baby(String name) {
		// The id is cut out of the JSON reply. If the reply has no "timelineId", the whole text
		// stays and parseLong throws NumberFormatException.
		return Long.parseLong(post("/mobile/timeline/modify2", "uid", uid, "nickname", name, "roleId", 1, "gender", 1,
				"birthdate", 1420070400000L).replaceAll("(?s).*\"timelineId\":(\\d+).*", "$1"));
	}

	/** Uploads a small picture; returns its attachment id. */
	long picture() {
		byte[] png = Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
		// The reply body is the new id alone. trim drops any line end.
		return Long.parseLong(post("/mobile/diary/picture/upload", "uid", uid, "fileName", "p.png", "fileData",
				Base64.getEncoder().encodeToString(png)).trim());
	}

	/** Writes a diary on a baby with the given pictures; returns its id. */
	long diary(long tid, String text, int publicLevel, long... pictures) {
		StringBuilder pics = new StringBuilder();
		for (long p : pictures) {
			// Ids are joined with commas and no spaces, for example "5,6". No pictures gives an
			// empty value.
			pics.append(pics.length() > 0 ? "," : "").append(p);
		}
		String r = post("/api/diary/save/muti", "createdBy", uid, "tids", tid, "diaryContent", text, "publicDiary",
				publicLevel, "diaryPictures", pics, "deviceId", 2);
		// This takes the first number of the "result" array.
		return Long.parseLong(r.replaceAll("(?s).*\"result\":\\[(\\d+).*", "$1"));
	}

	/** Makes a public time flow of the given pictures; returns its id. */
	long timeflow(long tid, String title, long... pictures) {
		StringBuilder pics = new StringBuilder();
		for (long p : pictures) {
			pics.append(pics.length() > 0 ? "," : "").append(p);
		}
		// The reply is not parsed. The id returned is the last key the store's map yields, or 0 if
		// it is empty.
		post("/mobile/timeline/timeflow/add", "uid", uid, "tid", tid, "title", title, "pictures", pics,
				"public_timeflow", 1, "deviceId", 2);
		synchronized (backend.Backend.LOCK) {
			long last = 0;
			for (Long id : backend.Backend.store().timeflows.keySet()) {
				last = id;
			}
			return last;
		}
	}

	String comment(long did, String text) {
		return post("/mobile/diary/comment", "uid", uid, "diaryId", did, "commentContent", text);
	}

	String like(long did) {
		return get("/mobile/diary/favor?uid=" + uid + "&did=" + did);
	}

	String post(String path, Object... kv) {
		StringBuilder form = new StringBuilder();
		try {
			// Arguments come as key, value pairs. An odd trailing key is dropped. Only values are
			// URL-encoded; keys go in as given.
			for (int i = 0; i + 1 < kv.length; i += 2) {
				form.append(form.length() > 0 ? "&" : "").append(kv[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream o = c.getOutputStream()) {
				o.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			return read(c);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String get(String pathAndQuery) {
		try {
			return read((HttpURLConnection) new URL(HOST + pathAndQuery).openConnection());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String read(HttpURLConnection c) throws Exception {
		// For codes 400 and above the error stream is read, so the body comes back instead of an
		// IOException.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}
}
