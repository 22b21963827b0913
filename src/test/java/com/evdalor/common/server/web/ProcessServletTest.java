/*
 * Runs ProcessServlet in an embedded Jetty server on a free port, through a subclass that supplies
 * a password check and one action, and serves HTML from a temporary directory. It checks that
 * secured .html pages answer with the login page until the session logs in. It also checks that
 * other file types and the servlet's own session page need no login. After login, the session
 * cookie kept by a JVM-wide CookieManager lets the same requests reach the page and the action.
 */
package com.evdalor.common.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

import com.evdalor.common.server.web.service.servlet.ProcessServlet;

public class ProcessServletTest {

	/** what a web application adds: its login check and its actions */
	public static class AppServlet extends ProcessServlet {
		/**
		 * Login succeeds only for the password "secret"; it stores the user name and the session
		 * id in a new session, which the base servlet then treats as logged in.
		 */
		protected void processLogin(String username, String password, HttpServletRequest req, HttpServletResponse resp) throws Exception {
			if (!"secret".equals(password)) {
				throw new Exception("bad password");
			}
			req.getSession(true).setAttribute("username", username);
			req.getSession().setAttribute("sessionID", req.getSession().getId());
			resp.getOutputStream().write("welcome".getBytes());
		}

		/**
		 * Answers with "did " plus the what parameter, giving the test a visible result for an
		 * action.
		 */
		protected void processAction(HttpServletRequest req, HttpServletResponse resp) throws Exception {
			resp.getOutputStream().write(("did " + req.getParameter("what")).getBytes());
		}
	}

	/**
	 * Sends a GET when post is null and a POST with that body otherwise; cookies come from the
	 * default CookieHandler, so all requests share one session.
	 */
	private static String request(String url, String post) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (post != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(post.getBytes());
			out.close();
		}
		InputStream in = conn.getInputStream();
		String text = new String(in.readAllBytes());
		in.close();
		return text;
	}

	@Test
	public void pagesNeedLogin() throws Exception {
		File dir = Files.createTempDirectory("pages").toFile();
		Files.write(new File(dir, "page.html").toPath(), "the page".getBytes());
		Files.write(new File(dir, "login.html").toPath(), "please log in".getBytes());
		Files.write(new File(dir, "style.css").toPath(), "body {}".getBytes());

		// Port 0 lets the OS choose; the real port is read back from the connector after start.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder holder = context.addServlet(AppServlet.class, "/*");
		// The settings make pages come from the temp directory, let login.html and error.html
		// through without login, and secure only .html files.
		holder.setInitParameter("uri.match", "/");
		holder.setInitParameter("base.html.uri", dir.toURI().toString());
		holder.setInitParameter("non.secure.resources", "login.html,error.html");
		holder.setInitParameter("secure.file.types", ".html");
		server.setHandler(context);
		server.start();
		CookieHandler.setDefault(new CookieManager());
		try {
			String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
			assertEquals("please log in", request(base + "page.html", null));
			// %2E is an encoded dot, so this checks that the encoded spelling of page.html is
			// still secured.
			assertEquals("please log in", request(base + "page%2Ehtml", null));
			// style.css is served without login because .css is not among the secure file types.
			assertEquals("body {}", request(base + "style.css", null));
			// sessionPage.html does not exist in the directory, yet a full HTML document comes
			// back, produced by the servlet itself.
			String sessionPage = request(base + "sessionPage.html", null);
			assertTrue(sessionPage, sessionPage.startsWith("<html>") && sessionPage.endsWith("</html>"));

			assertEquals("welcome", request(base + "login", "username=ann&password=secret"));
			assertEquals("the page", request(base + "page.html", null));
			assertEquals("did save", request(base + "action", "what=save"));
		} finally {
			// Clearing the default handler keeps this cookie jar from carrying over into other
			// tests in the JVM.
			CookieHandler.setDefault(null);
			server.stop();
		}
	}
}
