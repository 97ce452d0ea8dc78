/*
 * Every request body is parsed as a URL-encoded form, skipping pairs without an equals sign. The
 * Host header supplies the site used in links, and /confirm without a productId gets 400.
 */
package code.softgames.battleofclans;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import code.softgames.battleofclans.util.StreamReader;

/**
 * Stand-in for the game's web server, which can't be had here: it answers on
 * localhost:8642, where the app's strings point. POST /more answers with a
 * link to a page of its own; POST /confirm takes the form of a purchase and
 * answers with the page to go back to; every other GET is a plain page, every
 * other POST is not found. Tests and the launcher start it.
 */
public final class GameServer implements HttpHandler {

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8642), 0);
		server.createContext("/", new GameServer());
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
		boolean post = exchange.getRequestMethod().equals("POST");
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : StreamReader.readAll(exchange.getRequestBody()).split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		if (post && path.equals("/more")) {
			answer(exchange, 200, site + "/games");
		} else if (post && path.equals("/confirm")) {
			if (form.get("productId") == null) {
				answer(exchange, 400, "no productId");
			} else {
				answer(exchange, 200, "{\"back_url\": \"" + site + "/bought?productId="
						+ URLEncoder.encode(form.get("productId"), "UTF-8") + "&orderId="
						+ URLEncoder.encode(String.valueOf(form.get("orderId")), "UTF-8") + "\"}");
			}
		} else if (post) {
			answer(exchange, 404, "not found");
		} else {
			answer(exchange, 200, "<html><body>" + site + path + "</body></html>");
		}
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
