// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

/**
 * Serves the stored files: /commons/attachment/download/{id}[/WxH] and
 * /commons/ucenter/attachment/download/{id}[/WxH] (the size suffix is ignored: the original is sent).
 */
final class Attachments {

	private Attachments() {
	}

	static void register() {
		Backend.Handler download = new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String rest = r.path.substring(r.path.indexOf("/download/") + "/download/".length());
				int slash = rest.indexOf('/');
				String id = slash < 0 ? rest : rest.substring(0, slash);
				Store.Attachment a = null;
				try {
					a = Backend.store().attachments.get(Long.parseLong(id));
				} catch (NumberFormatException e) {
					a = null;
				}
				if (a == null) {
					return Resp.notFound("no attachment " + id);
				}
				return Resp.bytes(contentType(a), a.data);
			}
		};
		Backend.prefix("GET", "/commons/attachment/download/", download);
		Backend.prefix("GET", "/commons/ucenter/attachment/download/", download);
	}

	static String contentType(Store.Attachment a) {
		byte[] d = a.data;
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "image/png";
		}
		if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
			return "image/gif";
		}
		if (d.length > 5 && d[0] == '#' && d[1] == '!' && d[2] == 'A' && d[3] == 'M' && d[4] == 'R') {
			return "audio/amr";
		}
		if (a.contentType != null && !a.contentType.isEmpty()) {
			return a.contentType;
		}
		return "application/octet-stream";
	}
}
