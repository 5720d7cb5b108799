/*
 * Stand-in for the app's backend, which can't be had: a small server on 127.0.0.1 that is also
 * the app's HTTP proxy. A front on a ServerSocket reads each connection's first request line:
 * a CONNECT gets "200 Connection established" and a TLS end (key store made with keytool), and the
 * decrypted stream goes on to an internal com.sun.net.httpserver server; a plain (absolute-form)
 * request goes on to that server as it is. The internal server dispatches by path, whatever the
 * host: /houseapp/... to Api, stored uploads, new.apk and placeholder images from images/.
 */
package replacementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** The proxy front, the TLS end and the internal HTTP server. */
public class ReplacementServer {

	public static final String STORE_PASSWORD = "changeit";
	/** The https hosts the app names; the certificate is made for them. */
	static final String[] TLS_HOSTS = { "api.homestay.example", "api.lodging.example",
			"api.lodging-app.example", "api.vacation-homes.example" };

	private final Api api;
	private final File images;
	private final File keyStore;
	private final SSLSocketFactory tls;
	private final HttpServer inner;
	private final ServerSocket front;
	private final AtomicInteger busy = new AtomicInteger();
	private final AtomicInteger requests = new AtomicInteger();
	/** Per path, whether its last request came through the TLS end (origin-form) or plain. */
	private final Map<String, Boolean> overTls = new ConcurrentHashMap<String, Boolean>();

	/** Starts the server: dir holds data.json and images/, work gets the key store. */
	public ReplacementServer(File dir, File work) throws Exception {
		api = new Api(new File(dir, "data.json"));
		images = new File(dir, "images");
		keyStore = new File(work, "replacement-server.p12");
		if (!keyStore.exists()) {
			makeKeyStore();
		}
		tls = sslContext().getSocketFactory();
		inner = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		inner.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		inner.setExecutor(Executors.newCachedThreadPool());
		inner.start();
		front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = front.accept();
						daemon(new Runnable() {
							@Override
							public void run() {
								tunnel(socket);
							}
						});
					}
				} catch (IOException e) {
					// the front was closed
				}
			}
		});
	}

	public int getPort() {
		return front.getLocalPort();
	}

	/** The key store that holds the certificate; a client trusts it as its trust store. */
	public File getKeyStore() {
		return keyStore;
	}

	/** Whether a connection is being set up or a request is being answered. */
	public boolean isBusy() {
		return busy.get() > 0;
	}

	/** How many connections and requests have come so far. */
	public int getRequestCount() {
		return requests.get();
	}

	/** Whether the last request to path (such as /houseapp/login.html) came over TLS. */
	public boolean lastOverTls(String path) {
		return Boolean.TRUE.equals(overTls.get(path));
	}

	/** The last code sent to phone, or null. */
	public String smsCode(String phone) {
		return api.smsCode(phone);
	}

	private void makeKeyStore() throws Exception {
		keyStore.getParentFile().mkdirs();
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=" + TLS_HOSTS[0],
				"-ext", "SAN=dns:" + String.join(",dns:", TLS_HOSTS), "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
				"-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
	}

	private SSLContext sslContext() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStore);
		try {
			store.load(in, STORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, STORE_PASSWORD.toCharArray());
		// The first provider's TLS: under Robolectric that is Conscrypt, as on the client side.
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** Reads the first line; opens the TLS end for CONNECT; then pipes to the internal server. */
	private void tunnel(Socket socket) {
		Socket client = socket;
		Socket server;
		busy.incrementAndGet();
		requests.incrementAndGet();
		try {
			InputStream in = socket.getInputStream();
			String line = readLine(in);
			if (line == null) {
				socket.close();
				return;
			}
			byte[] head = (line + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
			if (line.startsWith("CONNECT ")) {
				for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
					// the CONNECT's headers are not needed
				}
				OutputStream out = socket.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				SSLSocket ssl = (SSLSocket) tls.createSocket(socket, null, socket.getPort(), true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				client = ssl;
				head = new byte[0];
			}
			server = new Socket(InetAddress.getLoopbackAddress(), inner.getAddress().getPort());
			server.getOutputStream().write(head);
		} catch (Throwable e) {
			close(client);
			return;
		} finally {
			busy.decrementAndGet();
		}
		final Socket a = client;
		final Socket b = server;
		daemon(new Runnable() {
			@Override
			public void run() {
				pipe(a, b);
			}
		});
		pipe(b, a);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c == -1) {
				return line.size() == 0 ? null : line.toString("ISO-8859-1");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("ISO-8859-1");
	}

	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// either end closed
		}
		close(from);
		close(to);
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "ReplacementServer");
		t.setDaemon(true);
		t.start();
	}

	private void serve(HttpExchange exchange) throws IOException {
		busy.incrementAndGet();
		requests.incrementAndGet();
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			overTls.put(path, exchange.getRequestURI().getScheme() == null);
			byte[] body = readAll(exchange.getRequestBody());
			int at = path.indexOf("/houseapp/");
			String type = "application/json;charset=UTF-8";
			byte[] answer;
			if (at >= 0) {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, Api.Upload> files = new HashMap<String, Api.Upload>();
				form(exchange.getRequestURI().getRawQuery(), params);
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				if (contentType != null && contentType.startsWith("multipart/")) {
					multipart(body, contentType, params, files);
				} else {
					form(new String(body, StandardCharsets.ISO_8859_1), params);
				}
				String json = api.answer(path.substring(at + "/houseapp/".length()), params, files);
				answer = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/new.apk")) {
				type = "application/vnd.android.package-archive";
				answer = ("Stand-in update apk for " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			} else {
				type = "image/png";
				answer = api.upload(path);
				if (answer == null && path.matches("(?i).*\\.(png|jpe?g|gif)")) {
					answer = Files.readAllBytes(placeholder(path.substring(path.lastIndexOf('/') + 1)).toPath());
				}
			}
			int status = 200;
			if (answer == null) {
				status = 404;
				answer = ("No such path: " + path).getBytes(StandardCharsets.UTF_8);
				type = "text/plain;charset=UTF-8";
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
		} finally {
			exchange.close();
			busy.decrementAndGet();
		}
	}

	/** The placeholder whose name begins the requested one (case1.png: case.png), else one by hash. */
	private File placeholder(String name) {
		File[] all = images.listFiles();
		Arrays.sort(all);
		for (File f : all) {
			if (name.startsWith(f.getName().replaceFirst("\\.png$", ""))) {
				return f;
			}
		}
		return all[(name.hashCode() & 0x7fffffff) % all.length];
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void form(String text, Map<String, String> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Text parts go to params, parts with a filename to files. */
	private static void multipart(byte[] body, String contentType, Map<String, String> params,
			Map<String, Api.Upload> files) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find()) {
			return;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
			int end = part.indexOf("\r\n\r\n");
			String name = end < 0 ? null : attribute(part.substring(0, end), "name");
			if (name == null) {
				continue;
			}
			String content = part.substring(end + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			String filename = attribute(part.substring(0, end), "filename");
			if (filename == null) {
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
			} else {
				files.put(name, new Api.Upload(filename, bytes));
			}
		}
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}
}
