/*
 * Stand-in for the SDK's report collector server, for local runs only. It listens on
 * 127.0.0.1:PORT, prints the body of every POST (any path) to stdout and answers 200.
 * Run: java stubs/Collector.java PORT, then start the app or tests with
 * -Dchannelsplit.url=http://127.0.0.1:PORT/api/channelSplit
 */

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Collector {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			int code = 200;
			if ("POST".equals(exchange.getRequestMethod())) {
				try (InputStream in = exchange.getRequestBody()) {
					System.out.println(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			} else {
				code = 405;
			}
			exchange.sendResponseHeaders(code, -1);
			exchange.close();
		});
		server.start();
		System.out.println("Collector listening on 127.0.0.1:" + server.getAddress().getPort());
	}
}
