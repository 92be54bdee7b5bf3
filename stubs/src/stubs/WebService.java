/*
 * Stand-in for the recharge web service that the app posts its forms to. That server can't be had,
 * so this small replacement runs on the JDK's own HTTP server, keeps its state in memory (seeded
 * from stubs/seed.txt) and computes every reply from the request and that state. Each area of the
 * service registers its methods here: /api/webservices.php dispatches on the `method` field,
 * /money-transfer/mtWebservice.php on `action`, and other paths by the path itself.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class WebService {

	/** One method of the service: the reply body for a request. */
	public interface Method {
		Object call(Request request) throws Exception;
	}

	/** A request: its path, its raw body and its form fields. */
	public static class Request {
		public final String path;
		public final byte[] body;
		public final Map<String, String> form;

		Request(String path, byte[] body, Map<String, String> form) {
			this.path = path;
			this.body = body;
			this.form = form;
		}

		public String get(String name) {
			return form.get(name);
		}
	}

	/** Where the stand-in's files (the seed data, the update download) lie. */
	public static final Path HOME = Paths.get(System.getProperty("recharge.stub.home", "stubs"));

	private static WebService running;

	public final Store store = new Store();
	final Map<String, Method> methods = new HashMap<>();
	final Map<String, Method> actions = new HashMap<>();
	final Map<String, Method> paths = new HashMap<>();
	private HttpServer server;

	WebService() {
		register();
	}

	/** Registers every area's methods, replacing any that a test put in their place. */
	private void register() {
		Accounts.register(this);
		Recharges.register(this);
		// recharges and bills

		// reports
		Reports.register(this);
		RechargeReports.register(this);

		// members and money
		Members.register(this);
		Money.register(this);

		// account and help
		Profiles.register(this);

		// money transfer
		MoneyTransfer.register(this);
		MoneyTransferPayments.register(this);

	}

	/** Starts the stand-in once in this JVM, on the port given (0: any free port), seeded afresh. */
	public static synchronized WebService start(int port) throws IOException {
		if (running == null) {
			WebService service = new WebService();
			service.store.load(HOME.resolve("seed.txt"));
			service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			service.server.createContext("/", service::handle);
			service.server.setExecutor(Executors.newCachedThreadPool());
			service.server.start();
			running = service;
		}
		return running;
	}

	public static synchronized WebService get() {
		return running;
	}

	/** Forgets all that was done and reads the seed data again. */
	public synchronized void reset() throws IOException {
		register();
		store.load(HOME.resolve("seed.txt"));
	}

	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void method(String name, Method method) {
		methods.put(name, method);
	}

	public void action(String name, Method method) {
		actions.put(name, method);
	}

	public void path(String path, Method method) {
		paths.put(path, method);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/")) {
			form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
		}
		Request request = new Request(path, body, form);
		Object reply;
		try {
			Method method;
			if (path.endsWith("/api/webservices.php")) {
				method = methods.get(request.get("method"));
			} else if (path.endsWith("/money-transfer/mtWebservice.php")) {
				method = actions.get(request.get("action"));
			} else {
				method = paths.get(path);
			}
			synchronized (store) {
				reply = method == null
						? Json.map("response_code", "404", "response_message", "Unknown request.")
						: method.call(request);
			}
		} catch (Exception e) {
			reply = Json.map("response_code", "500", "response_message", "Bad request: " + e);
		}
		byte[] out = reply instanceof byte[] ? (byte[]) reply
				: (reply instanceof String ? (String) reply : Json.write(reply)).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> parseForm(String text) {
		Map<String, String> form = new LinkedHashMap<>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				form.put(key, value);
			}
		}
		return form;
	}
}
