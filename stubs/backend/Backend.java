// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's backend: an in-memory HTTP(S) server on 127.0.0.1:80 and :443 that answers the
 * app's calls from what the app sent before.
 * <p>
 * The host names of the app resolve to 127.0.0.1 through {@code -Djdk.net.hosts.file=stubs/backend/hosts};
 * the Host header is ignored, requests are dispatched on method + path. Each area registers its routes in a
 * class of its own ({@link Account}, {@link Bootstrap}, {@link Babies}, {@link Diaries}, {@link TimeFlows}, {@link Messages},
 * {@link Profile}, {@link Attachments}).
 * <p>
 * The running HttpServer is kept in the system properties, so a second class loader (a new Robolectric
 * sandbox) calling {@link #start()} takes the running server over instead of binding again.
 */
public final class Backend {

	/** A route: returns a {@link Resp} (sent as is) or any other object (sent as JSON; null → "null"). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Base URL put into the full URLs of answers (attachment URLs etc.). */
	public static final String BASE = "http://www.babyapp.example";
	/** Lock held while a request is handled. */
	public static final Object LOCK = new Object();

	private static final String PROP_HTTP = "backend.server.http";
	private static final String PROP_HTTPS = "backend.server.https";
	/** The Backend class (of one class loader) that the running servers answer through. */
	private static final String PROP_OWNER = "backend.server.owner";

	private static volatile Store store = new Store();
	private static final Map<String, Handler> ROUTES = new LinkedHashMap<String, Handler>();
	private static final Map<String, Handler> PREFIXES = new LinkedHashMap<String, Handler>();
	private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> UNHANDLED = Collections.synchronizedList(new ArrayList<String>());
	private static final List<Throwable> ERRORS = Collections.synchronizedList(new ArrayList<Throwable>());
	private static boolean started;

	private Backend() {
	}

	// ------------------------------------------------------------------ lifecycle

	/** Starts the server (idempotent): http on 127.0.0.1:80, https on 127.0.0.1:443. */
	public static synchronized void start() {
		if (started && System.getProperties().get(PROP_OWNER) == Backend.class) {
			return;
		}
		if (!started) {
			registerAll();
		}
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				Backend.handle(ex);
			}
		};
		try {
			int httpPort = Integer.getInteger("backend.http.port", 80);
			int httpsPort = Integer.getInteger("backend.https.port", 443);
			HttpServer http = take(PROP_HTTP);
			if (http == null) {
				http = HttpServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), httpPort), 64);
				http.setExecutor(executor());
				http.start();
				System.getProperties().put(PROP_HTTP, http);
			}
			http.createContext("/", handler);

			HttpServer https = take(PROP_HTTPS);
			SSLContext ssl = sslContext();
			if (https == null && ssl != null) {
				HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), httpsPort), 64);
				s.setHttpsConfigurator(new HttpsConfigurator(ssl));
				s.setExecutor(executor());
				s.start();
				https = s;
				System.getProperties().put(PROP_HTTPS, https);
			}
			if (https != null) {
				https.createContext("/", handler);
			}
			if (ssl != null && !"false".equals(System.getProperty("backend.trustClient"))) {
				trustOurCertificate(ssl);
			}
		} catch (Exception e) {
			throw new RuntimeException("backend: cannot start", e);
		}
		started = true;
		System.getProperties().put(PROP_OWNER, Backend.class);
	}

	/** Clears all stored data (users, babies, diaries, files, SMS codes ...) and the request log. */
	public static void reset() {
		synchronized (LOCK) {
			store = new Store();
			REQUESTS.clear();
			UNHANDLED.clear();
			ERRORS.clear();
		}
	}

	/** The in-memory data (public maps). */
	public static Store store() {
		return store;
	}

	// ------------------------------------------------------------------ test hooks

	/** The SMS code last "sent" to this account by /text/send/regist or /text/send/forget, or null. */
	public static String lastSmsCode(String account) {
		synchronized (LOCK) {
			return store.smsCodes.get(account);
		}
	}

	/** Creates a user who can log in with account/password; returns the uid. */
	public static long addUser(String account, String password, String nickname) {
		synchronized (LOCK) {
			return Account.createUser(account, password, nickname).id;
		}
	}

	/** Makes /api/version/check report this version (null = no update). */
	public static void setLatestVersion(String version, String description, boolean enforce) {
		synchronized (LOCK) {
			store.latestVersion = version;
			store.latestDescription = description == null ? "" : description;
			store.latestEnforce = enforce;
		}
	}

	/**
	 * An institution (kindergarten) notice to a user, as the institution's own system would send it (no user
	 * of the app makes these); diaryId may be null. Returns the message id.
	 */
	public static long institutionNotice(long toUid, String institution, String content, Long diaryId) {
		synchronized (LOCK) {
			Store.Message m = store.addMessage("institution", "school_notice", 0, toUid, content);
			m.title = institution;
			m.diaryId = diaryId;
			return m.id;
		}
	}

	/** "METHOD /path?query" of every request since the last reset. */
	public static List<String> requests() {
		synchronized (REQUESTS) {
			return new ArrayList<String>(REQUESTS);
		}
	}

	/** Requests that matched no route (answered 404). */
	public static List<String> unhandled() {
		synchronized (UNHANDLED) {
			return new ArrayList<String>(UNHANDLED);
		}
	}

	/** Exceptions thrown by handlers (answered 500). */
	public static List<Throwable> errors() {
		synchronized (ERRORS) {
			return new ArrayList<Throwable>(ERRORS);
		}
	}

	/** Lowercase hex MD5 of the UTF-8 bytes (as the app's BrisaniaHelper.MD5). */
	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ------------------------------------------------------------------ routing

	/** Registers a route; method "*" matches any method. Trailing slashes of the path are ignored. */
	public static void route(String method, String path, Handler h) {
		ROUTES.put(method + " " + normalize(path), h);
	}

	/** Registers a handler for every path starting with prefix. */
	public static void prefix(String method, String prefix, Handler h) {
		PREFIXES.put(method + " " + prefix, h);
	}

	private static void registerAll() {
		Account.register();
		Bootstrap.register();
		Babies.register();
		Diaries.register();
		TimeFlows.register();
		Messages.register();
		Profile.register();
		Attachments.register();
		Follow.register();
		Give.register();
		Mall.register();
		Books.register();
		Album.register();
		Events.register();
		Content.register();
	}

	static String normalize(String path) {
		if (path == null || path.isEmpty()) {
			return "/";
		}
		path = path.replaceAll("/{2,}", "/");
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	static Handler find(String method, String path) {
		Handler h = ROUTES.get(method + " " + path);
		if (h == null) {
			h = ROUTES.get("* " + path);
		}
		if (h == null) {
			for (Map.Entry<String, Handler> e : PREFIXES.entrySet()) {
				String k = e.getKey();
				int sp = k.indexOf(' ');
				String m = k.substring(0, sp);
				if ((m.equals("*") || m.equals(method)) && path.startsWith(k.substring(sp + 1))) {
					return e.getValue();
				}
			}
		}
		return h;
	}

	static void handle(HttpExchange ex) {
		Resp resp;
		String method = ex.getRequestMethod().toUpperCase();
		String rawPath = ex.getRequestURI().getRawPath();
		String rawQuery = ex.getRequestURI().getRawQuery();
		String path = normalize(Req.decode(rawPath == null ? "/" : rawPath));
		String line = method + " " + path + (rawQuery == null ? "" : "?" + rawQuery);
		REQUESTS.add(line);
		try {
			Req req = new Req(method, path, rawQuery, ex.getRequestHeaders(), ex.getRequestBody());
			Handler h = find(method, path);
			if (h == null) {
				UNHANDLED.add(line);
				resp = Resp.notFound("no route: " + method + " " + path);
			} else {
				Object out;
				synchronized (LOCK) {
					out = h.handle(req);
				}
				resp = out instanceof Resp ? (Resp) out : Resp.json(200, out);
			}
		} catch (Throwable t) {
			ERRORS.add(t);
			t.printStackTrace();
			resp = Resp.json(500, Json.status(false, String.valueOf(t)));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", resp.contentType);
			ex.getResponseHeaders().set("Cache-Control", "no-cache");
			if ("HEAD".equals(method)) {
				ex.sendResponseHeaders(resp.status, -1);
			} else {
				ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
				OutputStream os = ex.getResponseBody();
				os.write(resp.body);
				os.close();
			}
		} catch (Exception e) {
			// client went away
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------ server plumbing

	/** A server started by this or another class loader: its old context is dropped, the new one added. */
	private static HttpServer take(String prop) {
		Object o = System.getProperties().get(prop);
		if (!(o instanceof HttpServer)) {
			return null;
		}
		HttpServer s = (HttpServer) o;
		try {
			s.removeContext("/");
		} catch (IllegalArgumentException e) {
			// none
		}
		return s;
	}

	private static ExecutorService executor() {
		return Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		});
	}

	static File keystoreFile() {
		return new File(System.getProperty("backend.keystore", "target/backend.jks"));
	}

	/** The server's TLS context from the keystore (made with keytool when missing); null if impossible. */
	private static SSLContext sslContext() {
		File ks = keystoreFile();
		char[] pw = "changeit".toCharArray();
		try {
			if (!ks.exists()) {
				makeKeystore(ks);
			}
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream in = new FileInputStream(ks);
			try {
				store.load(in, pw);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pw);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (Exception e) {
			System.err.println("backend: no https (" + e + ")");
			return null;
		}
	}

	private static void makeKeystore(File ks) throws Exception {
		if (ks.getParentFile() != null) {
			ks.getParentFile().mkdirs();
		}
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
		for (String h : hostNames()) {
			san.append(",dns:").append(h);
		}
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize",
				"2048", "-validity", "3650", "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass",
				"changeit", "-dname", "CN=backend", "-ext", san.toString()).redirectErrorStream(true).start();
		Req.readAll(p.getInputStream());
		p.waitFor();
	}

	/** The host names listed in the hosts file (stubs/backend/hosts, or -Djdk.net.hosts.file). */
	static List<String> hostNames() {
		List<String> r = new ArrayList<String>();
		String f = System.getProperty("jdk.net.hosts.file", "stubs/backend/hosts");
		try {
			for (String line : Files.readAllLines(new File(f).toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\s+");
				for (int i = 1; i < parts.length; i++) {
					r.add(parts[i]);
				}
			}
		} catch (Exception e) {
			// no hosts file
		}
		return r;
	}

	/**
	 * Lets this JVM's HTTPS clients (HttpsURLConnection: Volley, RestTemplate, xUtils) trust the backend's
	 * certificate and its host names. Switch off with -Dbackend.trustClient=false.
	 */
	private static void trustOurCertificate(SSLContext serverCtx) throws Exception {
		KeyStore src = KeyStore.getInstance(KeyStore.getDefaultType());
		InputStream in = new FileInputStream(keystoreFile());
		try {
			src.load(in, "changeit".toCharArray());
		} finally {
			in.close();
		}
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		Enumeration<String> aliases = src.aliases();
		while (aliases.hasMoreElements()) {
			String a = aliases.nextElement();
			Certificate c = src.getCertificate(a);
			if (c instanceof X509Certificate) {
				trust.setCertificateEntry(a, c);
			}
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		SSLContext.setDefault(client);
		final List<String> hosts = hostNames();
		final HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String host, SSLSession session) {
				return hosts.contains(host) || "localhost".equals(host) || "127.0.0.1".equals(host)
						|| previous.verify(host, session);
			}
		});
	}
}
