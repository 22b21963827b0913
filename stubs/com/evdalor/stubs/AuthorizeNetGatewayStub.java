/*
 * Stand-in for the Authorize.Net AIM payment gateway (a billing service, not rebuilt here): an HTTP
 * server on loopback that reads the posted x_* form and answers one '|' delimited line in the AIM
 * response layout. It declines every payment unless a test's own call to setApprove(true) says
 * otherwise. Start: java -cp "target/classes:target/lib/*" com.evdalor.stubs.AuthorizeNetGatewayStub [port]
 */
package com.evdalor.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AuthorizeNetGatewayStub implements HttpHandler {

	private static final int FIELD_COUNT = 39;

	private final HttpServer server;
	private final AtomicLong transactionIds = new AtomicLong(1000);
	private volatile boolean approve = false;

	public AuthorizeNetGatewayStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Only a test sets this: the stand-in declines by default. */
	public void setApprove(boolean approve) {
		this.approve = approve;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway/transact.dll";
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int pos = pair.indexOf('=');
			if (pos > 0) {
				form.put(URLDecoder.decode(pair.substring(0, pos), "UTF-8"), URLDecoder.decode(pair.substring(pos + 1), "UTF-8"));
			}
		}

		String[] fields = new String[FIELD_COUNT];
		Arrays.fill(fields, "");
		String transactionId = String.valueOf(transactionIds.incrementAndGet());
		// The outcome rests only on whether x_card_num and x_amount are present and on the approve
		// flag; this stub never checks the merchant login (x_login, x_tran_key) or whether the
		// card number is valid, unlike Authorize.Net, which answers with an error for an invalid
		// merchant login or card number.
		if (isEmpty(form.get("x_card_num")) || isEmpty(form.get("x_amount"))) {
			set(fields, "3", "33", "A required field (x_card_num, x_amount) is missing.", "", "0");
		} else if (approve) {
			set(fields, "1", "1", "This transaction has been approved.", "A" + transactionId, transactionId);
		} else {
			set(fields, "2", "2", "This transaction has been declined.", "", transactionId);
		}
		fields[1] = "1";
		fields[8] = value(form, "x_description");
		fields[9] = value(form, "x_amount");
		fields[10] = value(form, "x_method");
		fields[11] = value(form, "x_type");

		String delimiter = isEmpty(form.get("x_delim_char")) ? "," : form.get("x_delim_char");
		byte[] body = (String.join(delimiter, fields) + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void set(String[] fields, String responseCode, String reasonCode, String reasonText, String authCode, String transactionId) {
		fields[0] = responseCode;
		fields[2] = reasonCode;
		fields[3] = reasonText;
		fields[4] = authCode;
		fields[6] = transactionId;
	}

	private static String value(Map<String, String> form, String key) {
		return form.containsKey(key) ? form.get(key) : "";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8180;
		AuthorizeNetGatewayStub stub = new AuthorizeNetGatewayStub(port);
		System.out.println("Billing stand-in (declines every payment) at " + stub.getUrl());
	}
}
