/*
 * Handles HTTPS requests on port 443 of a loopback address, answering every name in HOSTS. start()
 * loads server.p12 into a TLS context and tries random 127.x.y.z addresses, up to 21 binds, unless
 * "standin.address" already fixes one. On that first bind it atomically replaces the hosts file
 * with one line that maps all HOSTS to the address. handle() passes GETs for /u/ and
 * /uploads/file/ names to backend.files, and GETs for /json/NAME.json to backend.stories.
 * Multipart and urlencoded bodies go, decoded, to backend.upload and backend.form. Any other body
 * is decrypted in two layers by envelope(), and a bare /v2 route is remapped through its "method"
 * before backend.call. A null result gives 404, and any exception gives 400.
 */
package ir.peltetec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.time.Clock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend, which cannot be had: one JDK HttpsServer on a random 127.x.y.z:443 that answers
 * for every host the app names, routing on the path (shared/API.md is its contract). It keeps all state in memory
 * (StandInBackend) and forgets it on close. It needs -Djdk.net.hosts.file=DIR/hosts with DIR/server.p12 beside it
 * (keytool, password "standin"); it writes that hosts file, and the app trusts it through javax.net.ssl.trustStore.
 */
public final class StandInServer implements AutoCloseable {
	static final String[] HOSTS = {
		"api.example", "api.messenger.example", "chatapp.example", "api.service.example", "messenger.example",
		"service.example", "chatservice.example", "backend.example", "l.backend.example", "timeservice.example",
		"files.example", "upload.example", "dl.example", "dl.chatapp.example", "dl.messenger.example",
		"dl.service.example", "dl.chatservice.example", "dl.backend.example",
	};
	static final String PASSWORD = "standin";
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** check-update: offers an update (optional or forced) or reports maintenance. */
	public volatile boolean update, optional, repairing;
	/** clock: the time it reports. */
	public volatile Clock clock = Clock.systemUTC();
	/** create-channel: channels one owner may have. */
	public volatile int channelLimit = 5;
	/** send-code: the last code "sent" to each number. */
	public final Map<String, String> codes = new ConcurrentHashMap<>();

	final StandInBackend backend = new StandInBackend(this);
	private final HttpsServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in");
		t.setDaemon(true);
		return t;
	});

	private StandInServer(HttpsServer server) {
		this.server = server;
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	/** Binds one address per JVM (kept in "standin.address": the JVM caches lookups) and writes the hosts file once. */
	public static synchronized StandInServer start() throws Exception {
		Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = Files.newInputStream(hosts.resolveSibling("server.p12"))) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		String chosen = System.getProperty("standin.address");
		for (int attempt = 0; ; attempt++) {
			ThreadLocalRandom r = ThreadLocalRandom.current();
			InetAddress address = chosen != null ? InetAddress.getByName(chosen) : InetAddress.getByAddress(
					new byte[] {127, (byte) r.nextInt(1, 255), (byte) r.nextInt(1, 255), (byte) r.nextInt(1, 255)});
			HttpsServer server;
			try {
				server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			} catch (BindException e) {
				if (chosen == null && attempt < 20) continue;
				throw e;
			}
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			if (chosen == null) {
				Files.createDirectories(hosts.getParent());
				Path tmp = Files.createTempFile(hosts.getParent(), "hosts", ".tmp");
				Files.write(tmp, (address.getHostAddress() + " " + String.join(" ", HOSTS) + "\n").getBytes(ISO_8859_1));
				Files.move(tmp, hosts, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
				System.setProperty("standin.address", address.getHostAddress());
			}
			return new StandInServer(server);
		}
	}

	@Override
	public void close() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] reply = null;
		try (InputStream in = ex.getRequestBody()) {
			byte[] body = in.readAllBytes();
			String path = ex.getRequestURI().getPath();
			String route = path.replaceFirst("\\.php$", "").replaceFirst("/+$", "");
			String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String text = null;
			if (ex.getRequestMethod().equals("GET")) {
				String name = path.startsWith("/u/") ? path.substring(3) : path.startsWith("/uploads/file/") ? path.substring(14) : "";
				if (backend.files.containsKey(name)) {
					reply = backend.files.get(name);
					type = URLConnection.guessContentTypeFromName(name);
					if (type == null) type = "application/octet-stream";
				} else if (path.matches("/json/\\w+\\.json")) {
					text = backend.stories.get(path.substring(6, path.length() - 5));
				}
			} else if (ctype.startsWith("multipart/form-data")) {
				text = backend.upload(route, ex.getRequestURI().getQuery(), multipart(body, ctype));
			} else if (ctype.startsWith("application/x-www-form-urlencoded")) {
				text = backend.form(route, form(body));
			} else {
				text = envelope(route, body);
			}
			if (text != null) reply = text.getBytes(UTF_8);
			if (reply == null) {
				status = 404;
				reply = StandInBackend.msg("not found").getBytes(UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 400;
			reply = StandInBackend.msg("invalid request").getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	/** body {data_enc} → mdata {auth, data?, method?} → inner, as every _CreateHash builds it (API.md 1.3). */
	private String envelope(String route, byte[] body) throws Exception {
		Map<String, Object> outer = StandInBackend.GSON.fromJson(new String(body, UTF_8), StandInBackend.MAP);
		Map<String, Object> mdata = StandInBackend.GSON.fromJson(AESCrypt.decrypt("", StandInBackend.s(outer, "data_enc")), StandInBackend.MAP);
		String auth = StandInBackend.s(mdata, "auth");
		Object data = mdata.get("data");
		Map<String, Object> inner = null;
		if (data instanceof String && !((String) data).isEmpty()) {
			inner = StandInBackend.GSON.fromJson(AESCrypt.decrypt(route.startsWith("/v2/auth/") ? "YOUR_AES_KEY" : auth, (String) data), StandInBackend.MAP);
		}
		if (route.equals("/v2")) route = StandInBackend.METHODS.getOrDefault(StandInBackend.s(mdata, "method"), route);
		return backend.call(route, auth, inner == null ? new HashMap<>() : inner);
	}

	private static Map<String, String> form(byte[] body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : new String(body, UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) fields.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
		return fields;
	}

	/** Part name → {filename or null, content as ISO-8859-1 text, i.e. one char per byte}. */
	private static Map<String, String[]> multipart(byte[] body, String ctype) {
		String boundary = ctype.replaceFirst("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
		Map<String, String[]> parts = new HashMap<>();
		for (String part : ("\r\n" + new String(body, ISO_8859_1)).split(Pattern.quote("\r\n--" + boundary) + "(?=\r\n|--)")) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8), content = part.substring(h + 4);
			Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
			if (n.find()) parts.put(n.group(1), new String[] {f.find() ? f.group(1) : null, content});
		}
		return parts;
	}
}
