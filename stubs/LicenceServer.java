/*
 * Stand-in for the licence server, which is not rebuilt here. It grants nothing: every request,
 * a serial reset from Register_rst among them, gets 403 and a short refusal.
 * Run: java stubs/LicenceServer.java [port]   (default 8081, where R.string.register_rst_url points)
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = "refused: this stand-in licence server grants no serial reset".getBytes(StandardCharsets.UTF_8);
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(403, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("stand-in licence server, refusing every request, on http://localhost:" + port + "/");
	}
}
