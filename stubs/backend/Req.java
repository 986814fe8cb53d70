// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.Headers;

/**
 * One parsed request: query string, form-urlencoded, JSON or multipart body.
 * Parameter lookup ({@link #p}) searches the query, then the form / JSON / multipart fields.
 */
public final class Req {

	/** One uploaded file of a multipart body. */
	public static final class Part {
		public String name;
		public String fileName;
		public String contentType;
		public byte[] data;
	}

	public final String method;
	public final String path;
	public final String rawQuery;
	public final Headers headers;
	public final byte[] body;
	public final Map<String, String> query = new LinkedHashMap<String, String>();
	/** form fields, top-level JSON fields (as strings) and multipart text fields */
	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	public final Map<String, Part> files = new LinkedHashMap<String, Part>();
	/** the parsed JSON body (Map, List or scalar), or null */
	public Object json;

	Req(String method, String path, String rawQuery, Headers headers, InputStream in) throws Exception {
		this.method = method;
		this.path = path;
		this.rawQuery = rawQuery;
		this.headers = headers;
		this.body = readAll(in);
		parseUrlEncoded(rawQuery, query);
		String ct = headers.getFirst("Content-Type");
		ct = ct == null ? "" : ct.toLowerCase();
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (ct.startsWith("multipart/")) {
			parseMultipart(headers.getFirst("Content-Type"));
		} else if (ct.contains("json") || text.startsWith("{") || text.startsWith("[")) {
			json = Json.parse(text);
			if (json instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
					Object v = e.getValue();
					if (v == null) {
						continue;
					}
					if (v instanceof List) {
						StringBuilder sb = new StringBuilder();
						for (Object o : (List<?>) v) {
							if (sb.length() > 0) {
								sb.append(',');
							}
							sb.append(o);
						}
						fields.put(String.valueOf(e.getKey()), sb.toString());
					} else {
						fields.put(String.valueOf(e.getKey()), String.valueOf(v));
					}
				}
			}
		} else if (body.length > 0) {
			parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), fields);
		}
	}

	/** The first non-empty value among the given names (query first, then body). */
	public String p(String... names) {
		for (String n : names) {
			String v = query.get(n);
			if (v == null || v.isEmpty()) {
				v = fields.get(n);
			}
			if (v != null && !v.isEmpty() && !"null".equals(v)) {
				return v;
			}
		}
		return null;
	}

	public long l(String name, long def) {
		String v = p(name);
		if (v == null) {
			return def;
		}
		try {
			return (long) Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public Long lOrNull(String... names) {
		String v = p(names);
		if (v == null) {
			return null;
		}
		try {
			return (long) Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public int i(String name, int def) {
		return (int) l(name, def);
	}

	public boolean b(String name, boolean def) {
		String v = p(name);
		if (v == null) {
			return def;
		}
		return "true".equalsIgnoreCase(v) || "1".equals(v);
	}

	public String header(String name) {
		return headers.getFirst(name);
	}

	/** The acting user: an explicit uid-like parameter, else the login headers. */
	public Long uid() {
		Long uid = lOrNull("uid", "userId", "createdBy", "createBy");
		if (uid != null && uid.longValue() != 0) {
			return uid;
		}
		Store.User u = Backend.store().userByAccess(header("Ucenter-Code"), header("Ucenter-VerifyCode"));
		if (u == null) {
			u = Backend.store().userByAccess(header("User-Code"), header("User-VerifyCode"));
		}
		return u == null ? null : u.id;
	}

	// ---------------------------------------------------------------- parsing

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Lenient: values that are not valid %-encodings (the app often does not encode) are kept raw. */
	static void parseUrlEncoded(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		String r;
		try {
			r = URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			r = s;
		}
		return fixLatin1(r);
	}

	/** Raw UTF-8 bytes read as ISO-8859-1 chars (unencoded query values): re-decode them. */
	static String fixLatin1(String s) {
		boolean high = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0xff) {
				return s;
			}
			if (c >= 0x80) {
				high = true;
			}
		}
		if (!high) {
			return s;
		}
		String u = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		return u.indexOf('\uFFFD') >= 0 ? s : u;
	}

	private void parseMultipart(String contentType) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				boundary = part.substring(9).trim();
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> starts = new ArrayList<Integer>();
		int from = 0;
		int idx;
		while ((idx = indexOf(body, delim, from)) >= 0) {
			starts.add(idx);
			from = idx + delim.length;
		}
		for (int k = 0; k + 1 < starts.size(); k++) {
			int s = starts.get(k) + delim.length;
			int e = starts.get(k + 1);
			// skip CRLF after the delimiter
			if (s + 1 < body.length && body[s] == '\r' && body[s + 1] == '\n') {
				s += 2;
			}
			// part ends with CRLF before the next delimiter
			if (e - 2 >= s && body[e - 2] == '\r' && body[e - 1] == '\n') {
				e -= 2;
			}
			int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s);
			if (hdrEnd < 0 || hdrEnd > e) {
				continue;
			}
			String hdrs = new String(body, s, hdrEnd - s, StandardCharsets.UTF_8);
			byte[] data = new byte[e - (hdrEnd + 4)];
			System.arraycopy(body, hdrEnd + 4, data, 0, data.length);
			Part p = new Part();
			for (String line : hdrs.split("\r\n")) {
				String low = line.toLowerCase();
				if (low.startsWith("content-disposition:")) {
					p.name = attr(line, "name");
					p.fileName = attr(line, "filename");
				} else if (low.startsWith("content-type:")) {
					p.contentType = line.substring(13).trim();
				}
			}
			if (p.name == null) {
				continue;
			}
			p.data = data;
			if (p.fileName != null) {
				files.put(p.name, p);
			} else {
				fields.put(p.name, new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String line, String name) {
		String low = line.toLowerCase();
		int i = 0;
		while ((i = low.indexOf(name + "=", i)) >= 0) {
			char before = i == 0 ? ' ' : low.charAt(i - 1);
			if (before == ' ' || before == ';') {
				int v = i + name.length() + 1;
				if (v < line.length() && line.charAt(v) == '"') {
					int end = line.indexOf('"', v + 1);
					return end < 0 ? line.substring(v + 1) : line.substring(v + 1, end);
				}
				int end = line.indexOf(';', v);
				return (end < 0 ? line.substring(v) : line.substring(v, end)).trim();
			}
			i += name.length();
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
