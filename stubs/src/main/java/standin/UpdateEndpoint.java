package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in server (not the update web service's code): a tiny HTTP endpoint on 127.0.0.1 that
 * answers every GET with one version text, for the plug-in's update check (system property
 * plots.update-url).
 */
public final class UpdateEndpoint {
	private final HttpServer http;
	private volatile String version;

	private UpdateEndpoint(HttpServer http, String version) {
		this.http = http;
		this.version = version;
	}

	/** Starts answering on 127.0.0.1 at the port (0 = any free port). */
	public static UpdateEndpoint start(int port, String version) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		UpdateEndpoint endpoint = new UpdateEndpoint(http, version);
		http.createContext("/", endpoint::answer);
		http.start();
		return endpoint;
	}

	private void answer(HttpExchange exchange) throws IOException {
		try (exchange) {
			if (!"GET".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			byte[] body = version.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/update";
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void stop() {
		http.stop(0);
	}
}
