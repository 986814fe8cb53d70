// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON helpers of the stand-in backend (Jackson; dates are written as epoch ms).
 */
public final class Json {

	static final ObjectMapper MAPPER = new ObjectMapper();

	private Json() {
	}

	/** An ordered JSON object from key, value, key, value ... */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return m;
	}

	public static List<Object> list() {
		return new ArrayList<Object>();
	}

	public static String write(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Object parse(String s) {
		try {
			return MAPPER.readValue(s, Object.class);
		} catch (Exception e) {
			return null;
		}
	}

	/** E1 envelope {status, msg}. */
	public static Map<String, Object> status(boolean status, String msg) {
		return obj("status", status, "msg", msg == null ? "" : msg);
	}

	/** E3 page envelope {page:{result, hasNext, nextPage, totalCount}}. */
	public static Map<String, Object> page(List<?> all, int p, int s) {
		return obj("page", barePage(all, p, s));
	}

	/** E4 bare page {result, hasNext, nextPage, totalCount}; s &lt;= 0 means everything. */
	public static Map<String, Object> barePage(List<?> all, int p, int s) {
		if (p < 1) {
			p = 1;
		}
		List<Object> result = new ArrayList<Object>();
		boolean hasNext = false;
		if (s <= 0) {
			result.addAll(all);
		} else {
			int from = (p - 1) * s;
			for (int i = from; i < all.size() && i < from + s; i++) {
				result.add(all.get(i));
			}
			hasNext = all.size() > from + s;
		}
		return obj("result", result, "hasNext", hasNext, "nextPage", hasNext ? p + 1 : p, "totalCount",
				all.size());
	}
}
