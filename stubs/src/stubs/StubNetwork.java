/*
 * Part of the web-service stand-in (see WebService): sends this JVM's http and https connections
 * for the app's placeholder hosts (*.example) to the stand-in's address, so the app's URLs stay
 * as they are, and notes each one made over plain http. Other hosts are reached as usual.
 */
package stubs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubNetwork {

	private static volatile String address;

	/** The placeholder hosts' URLs that were opened over plain http, where credentials can be read. */
	public static final List<String> cleartext = new CopyOnWriteArrayList<>();

	/** Points the placeholder hosts at host:port; the first call installs the redirection. */
	public static synchronized void install(String hostAndPort) throws MalformedURLException {
		if (address == null) {
			// URLs made before the factory is set keep the JDK's own handlers; a URL made against
			// one of them as context inherits its handler.
			final URL http = new URL("http://localhost/");
			final URL https = new URL("https://localhost/");
			URL.setURLStreamHandlerFactory(protocol -> {
				if (!protocol.equals("http") && !protocol.equals("https")) {
					return null;
				}
				final URL plain = protocol.equals("http") ? http : https;
				return new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						if (u.getHost().endsWith(".example")) {
							if (protocol.equals("http")) {
								cleartext.add(u.toExternalForm());
							}
							return new URL(http, "http://" + address + u.getFile()).openConnection();
						}
						return new URL(plain, u.toExternalForm()).openConnection();
					}
				};
			});
		}
		address = hostAndPort;
	}
}
