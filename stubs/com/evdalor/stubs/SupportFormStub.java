/*
 * Stand-in for the support site's ticket form (www.support-site.example, outside this project): an
 * HTTP server that answers GET /support/thanks/index.jsp with 200 and shows the ticket it got; any
 * other path gets 404. SupportHelper names the host itself, so the host name is pointed at this
 * machine with -Djdk.net.hosts.file=stubs/support.hosts. It listens on port 80 (as SupportHelper
 * calls it), which needs root.
 * Start: java -cp "target/classes:target/lib/*" com.evdalor.stubs.SupportFormStub [port]
 */
package com.evdalor.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SupportFormStub implements HttpHandler {

	private final HttpServer server;
	private final List<String> tickets = new ArrayList<String>();

	public SupportFormStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** the comments of the tickets received so far */
	public synchronized List<String> getTickets() {
		return new ArrayList<String>(tickets);
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String page;
		int status;
		if (exchange.getRequestURI().getPath().equals("/support/thanks/index.jsp")) {
			String ticket = "";
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("comments=")) {
					ticket = URLDecoder.decode(pair.substring("comments=".length()), "UTF-8");
				}
			}
			synchronized (this) {
				tickets.add(ticket);
			}
			System.out.println("Support ticket: " + ticket);
			status = 200;
			page = "<html><body><h1>Thank you</h1><pre>" + ticket + "</pre></body></html>";
		} else {
			status = 404;
			page = "<html><body>Not found</body></html>";
		}
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new SupportFormStub(port);
		System.out.println("Support form stand-in listening on 127.0.0.1:" + port);
	}
}
