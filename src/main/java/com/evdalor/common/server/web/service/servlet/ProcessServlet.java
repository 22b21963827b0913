package com.evdalor.common.server.web.service.servlet;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Serves static files under base.html.uri and asks for a login before serving secure file types.
 * Login and other posts are left to subclasses.
 */
public abstract class ProcessServlet extends HttpServlet {
   
   private static final Logger logger = LoggerFactory.getLogger(ProcessServlet.class);
   private static final String BASEHTMLURIPARAM = "base.html.uri";
   /**
    * Static, so every instance shares the values set by the most recent init.
    */
   private static String baseHtmlUri = null;
   private static final String URIMATCHPARAM = "uri.match";
   private static String uriMatch = null;
   private static final String NONSECURERESOURCESPARAM = "non.secure.resources";
   private static String[] nonSecureResources = null;
   private static final String SECUREFILETYPESPARAM = "secure.file.types";
   private static String[] secureFileTypes = null;
   
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
      uriMatch = getInitParameter(URIMATCHPARAM);
      baseHtmlUri = getInitParameter(BASEHTMLURIPARAM);

      // get nonSecureResources
      String nonSecureResourcesString = getInitParameter(NONSECURERESOURCESPARAM);
      // Both list parameters are required: a missing one makes split throw and init fail. Entries
      // are not trimmed, so ".html, .js" yields ".html" and " .js".
      nonSecureResources = nonSecureResourcesString.split(",");

      // get secureFileTypes
      String secureFileTypesString = getInitParameter(SECUREFILETYPESPARAM);
      secureFileTypes = secureFileTypesString.split(",");

      logger.debug("uriMatch: " + uriMatch);
      logger.info("Initializing ProcessServlet");
   }

   public void destroy() {
      super.destroy();
      logger.info("Destroying ProcessServlet");
   }
   
   protected String getUriMatch() {
      return uriMatch;
   }

   protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      try {
         String requestUri = req.getRequestURI();
         logger.debug("doGet: requestUri: " + requestUri);

         // The root is served as index.html and still goes through checkAccess.
         if (requestUri.equals("/")) {
            requestUri = "/index.html";

         } else if (requestUri.contains("sessionPage.html")) {
            // Served without checkAccess, for any URI containing this name.
            loadSessionPage(req, resp);
            return;
         }

         // check access on the decoded path, the one the resource is loaded from
         if (!checkAccess(new URI(requestUri).getPath(), req, resp)) {
            return;
         }
         
         // load the requested resource
         String resourceName = requestUri.substring(uriMatch.length());
         loadResource(resourceName, resp);

      } catch (Throwable th) {
         logger.error("doGet error", th);
         // try to load a friendly error page
         try {
            loadResource("error.html", resp);
         } catch (Exception error) {
            logger.error("Exception handling error", error);
         }
      }
   }   

   protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      try {
         String username;
         String password;
         String requestUri = req.getRequestURI();
         logger.debug("requestUri: " + requestUri);
         
         // Any URI containing "login" is routed to the login handler.
         if (requestUri.contains("login")) {
            username = req.getParameter("username");
            password = req.getParameter("password");
            logger.debug("doPost: login: username: " + username);

            // validate username & password - must be required
            if ((username == null || username.equals("")) || (password == null || password.equals(""))) {
               throw new Exception("The username and password are required.");
            }
            
            // check to see if the user exists and credentials are correct
            processLogin(username, password, req, resp);
         
         } else {
            processAction(req, resp);
         }

      } catch (Throwable th) {
         logger.error("doPost error", th);
         // try to load a friendly error page
         try {
            loadResource("error.html", resp);
         } catch (Exception error) {
            logger.error("Exception handling error", error);
         }
      }
   }

   /**
    * Is this file type secure and does the user have permissions to access
    * @param resourceNamePath - the name of the requested resource including the file name and extension
    * @return true if the user has access to the resource
    */
    protected boolean checkAccess(String resourceNamePath, HttpServletRequest req, HttpServletResponse resp) throws Exception {

      // Matching is by suffix only. A path is secure if it ends with a listed type and does not
      // end with a listed non-secure resource.
      boolean foundSecureFileType = false;
      // first check to see if the file requested is a secure file type; if it is then
      // check for whether it needs to be secured or not
      for(String fileType : secureFileTypes) {
         if (resourceNamePath.endsWith(fileType)) {
            foundSecureFileType = true;
            break;
         }
      }

      // if not secure then grant access
      if (!foundSecureFileType) {
         return true;
      }

      // now loop through list to see if it is a non-secure resource
      for(String resource : nonSecureResources) {
         if (resourceNamePath.endsWith(resource)) {
            return true;
         }
      }
      
      // at this point you have a secure resource so check for permission
      // create a session if one does not already exist
      HttpSession session = req.getSession(true);
      
      // check for proper attributes in session to see if user is permitted to access
      String sessionID = (String)req.getSession().getAttribute("sessionID");
      String username = (String)req.getSession().getAttribute("username");
      
      // not in a proper state so redirect to login
      if ((sessionID == null) || (username == null)) {
         loadResource("login.html", resp);
         
         // save the requested path in the session so it can be loaded after login
         session.setAttribute("loadAfterLoginPage", resourceNamePath);
         logger.debug("checkAccess: loadAfterLoginPage: requestUri: " + resourceNamePath);
         return false;
      }
      
      // passed all checks so grant permission
      return true;
   }

   /**
    * Load a static resource from the file system
    * @param resourceName the resource to load
    * @param resp the response to write to
    */
   protected void loadResource(String resourceName, HttpServletResponse resp) throws Exception {
      byte[] buf = new byte[8092];
      int len = -1;
      String mimeType = null;
      // resourceName is appended as is, so base.html.uri must be a file: URI ending in a
      // separator, e.g. "file:/var/www/" plus "img/a.png".
      String resourceUriString = baseHtmlUri + resourceName;
      logger.debug("loadResource: resourceUriString: " + resourceUriString);
      
      // determine mime type for req
      if (resourceUriString.endsWith(".jpg")) {
         mimeType = "image/jpeg";
      } else if (resourceUriString.endsWith(".png")) {
         mimeType = "image/png";
      } else if (resourceUriString.endsWith(".css")) {
         mimeType = "text/css";
      } else if (resourceUriString.endsWith(".js")) {
         mimeType = "application/x-javascript";
      } else if (resourceUriString.endsWith(".swf")) {
         mimeType = "application/x-shockwave-flash";
      } else if (resourceUriString.endsWith(".pdf")) {
         mimeType = "application/pdf";
      } else if (resourceUriString.endsWith(".html")) {
         mimeType = "text/html";
      } else if (resourceUriString.endsWith(".htm")) {
         mimeType = "text/html";
      } else if (resourceUriString.endsWith(".xhtml")) {
         mimeType = "application/xhtml+xml";
      } else if (resourceUriString.endsWith(".xht")) {
         mimeType = "application/xhtml+xml";
      } else if (resourceUriString.endsWith(".ppt")) {
         mimeType = "application/vnd.ms-powerpoint";
      } else if (resourceUriString.endsWith(".zip")) {
         mimeType = "application/zip";
      } else if (resourceUriString.endsWith(".wmv")) {
         mimeType = "application/x-ms-wmv";
      }
      else {
         mimeType = "application/octet-stream";
      }

      // create file object
      URI resourceUri = new URI(resourceUriString);
      // The canonical form resolves ".." segments before the base check.
      File resourceFile = new File(resourceUri).getCanonicalFile();
      logger.debug("loadResource: resourceUri: " + resourceUri);

      // ensure that resourceFile lies within the base folder
      if (!isWithinBase(resourceFile)) {
         logger.error("The resource is outside the base location. resourceUri: " + resourceUri);
         // Returns with no body written, as the missing-file case below also does.
         return;
      }

      // ensure that resourceFile exists
      if (!resourceFile.exists()) {
         logger.error("The resource does not exist. resourceUri: " + resourceUri);
         return;
      }

      // create inputStream for reading from the file
      InputStream inputStream = new FileInputStream(resourceFile);

      // create outputStream for writing out to response
      OutputStream outputStream = resp.getOutputStream();
      resp.setContentType(mimeType);

      // read from inputStream to buf and write from buf to outputStream
      while ((len = inputStream.read(buf)) != -1) {
         outputStream.write(buf, 0, len);
      }

      // close inputStream
      inputStream.close();
   }

   /**
    * Compares canonical paths. Appending a separator to the base stops "/var/www2/a" passing as
    * inside "/var/www". The base itself counts as inside.
    */
   private static boolean isWithinBase(File resourceFile) throws Exception {
      String basePath = new File(new URI(baseHtmlUri)).getCanonicalPath();
      String resourcePath = resourceFile.getPath();
      if (resourcePath.equals(basePath)) {
         return true;
      }
      if (!basePath.endsWith(File.separator)) {
         basePath = basePath + File.separator;
      }
      return resourcePath.startsWith(basePath);
   }
   
   protected void loadSessionPage(HttpServletRequest req, HttpServletResponse resp) throws Exception {
      
      String sessionID = null;
      // get sessionID attribute from session
      HttpSession session = req.getSession();
      if (session != null) {
         sessionID = (String)session.getAttribute("sessionID"); 
      }
      // Without a sessionID the hidden input is still written, with an empty value.
      if (sessionID == null) {
         // always give the page a sessionID for JavaScript reference
         sessionID = "";   
      }
      
      String sessionPageHtml = "<html><body><form><input type=\"hidden\" value=\"" + sessionID + "\" /></form></body></html>";
      logger.debug("loadSessionPage: sessionPageHtml: " + sessionPageHtml);

      OutputStream outputStream = resp.getOutputStream();
      resp.setContentType("text/html");
      // Encoded with the platform default charset.
      outputStream.write(sessionPageHtml.getBytes());
   }
   
   /**
    * Called only with a non-empty username and password.
    */
   protected abstract void processLogin(String username, String password, HttpServletRequest req, HttpServletResponse resp) throws Exception;

   /**
    * Receives every POST whose URI does not contain "login".
    */
   protected abstract void processAction(HttpServletRequest req, HttpServletResponse resp) throws Exception;
}
