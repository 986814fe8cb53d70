// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.nio.charset.StandardCharsets;

/**
 * A response other than the default JSON answer: plain text, bytes, or a non-200 status.
 */
public final class Resp {

	public final int status;
	public final String contentType;
	public final byte[] body;

	public Resp(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static Resp text(Object s) {
		return new Resp(200, "text/plain; charset=UTF-8", String.valueOf(s).getBytes(StandardCharsets.UTF_8));
	}

	public static Resp json(int status, Object o) {
		return new Resp(status, "application/json;charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
	}

	public static Resp bytes(String contentType, byte[] body) {
		return new Resp(200, contentType, body);
	}

	public static Resp notFound(String why) {
		return json(404, Json.status(false, why));
	}
}
