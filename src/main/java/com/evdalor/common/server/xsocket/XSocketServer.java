/*
 * Starts an xSocket TCP server from a properties file, optionally starts a second admin server,
 * and tears both down when the JVM exits. main reads the config file and the host identity file,
 * then calls startServer for each server. startServer looks up the protocol handler bean in the
 * Spring context and binds the port. main then registers a shutdown hook per server that calls
 * __shutdown, starts the shared server-context bean with both servers, and writes a PID file.
 * __shutdown reverses this: it stops the context, closes the registered user sessions and the
 * listener, and deletes the PID file. The serverOptions map is static and shared by every
 * instance.
 */
package com.evdalor.common.server.xsocket;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.server.service.ServerContext;
import com.evdalor.common.server.service.UserSession;
import com.evdalor.common.server.service.UserSessionRegistry;
import com.evdalor.common.spring.SpringContext;
import com.evdalor.common.util.ProcessUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.xsocket.connection.IHandler;
import org.xsocket.connection.IServer;
import org.xsocket.connection.Server;

public class XSocketServer
  {
    private static final Logger logger = LoggerFactory.getLogger(XSocketServer.class);

    /**
     * Idle timeout fallback in milliseconds (30 × 60 × 1000 = 1,800,000), used by main when
     * idle_timeout is missing or 0.
     */
    private static final long IDLETIMEOUT = 1800000L;

    /**
     * Connection timeout fallback in milliseconds (4 × 3,600,000 = 14,400,000), applied by main
     * under the same missing-or-zero rule.
     */
    private static final long CONNECTIONTIMEOUT = 14400000L;

    /**
     * Bean name looked up in the Spring context at startup, where it is started with both servers,
     * and in __shutdown, where it is stopped; when no such bean exists both steps are skipped.
     */
    public static final String SERVERCONTEXT = "serverContext";

    /**
     * Stays null until startServer builds it; __shutdown checks for null before closing.
     */
    protected IServer server = null;

    protected String instanceName = null;

    protected String serverName = null;

    protected String serverId = null;

    protected String ipAddress = null;

    protected String publicIpAddress = null;

    protected IHandler handler = null;

    protected int port = -1;

    /**
     * Static, so the main and admin instances pass the same options map to xSocket; SO_REUSEADDR
     * lets a restarted process rebind the port while old sockets are still in TIME_WAIT.
     */
    protected static Map<String, Object> serverOptions = new HashMap<>();

    static
      {
        serverOptions.put("SOL_SOCKET.SO_REUSEADDR", true);
      }

    public void startServer(String instanceName, String serverName, String ipAddress, String publicIpAddress, int port, String protocolHandlerName, long connectionTimeout, long idleTimeout) throws Exception
      {
        try
          {
            // Checking first means a misnamed bean fails with a message that includes the name
            // that was asked for.
            if (!SpringContext.getDefault().getContext().containsBean(protocolHandlerName))
              {
                throw new Exception("The protocol handler bean is not defined. protocolHandlerName: " + protocolHandlerName);
              }

            // The bean must implement xSocket's IHandler; otherwise the cast throws, and the
            // Throwable catch below wraps and rethrows it.
            handler = (IHandler) SpringContext.getDefault().getContext().getBean(protocolHandlerName);

            this.instanceName = instanceName;
            if (ipAddress != null)
              {
                this.ipAddress = ipAddress;
              } else
              {
                // get the ip from the local host if it was not passed in
                InetAddress inetAddress = InetAddress.getLocalHost();
                this.ipAddress = inetAddress.getHostAddress();
              }

            // There is no fallback for the public address, so it stays null when not supplied.
            if (publicIpAddress != null)
              {
                this.publicIpAddress = publicIpAddress;
              }
            this.port = port;

            // For example, instance "chat" with no server name gets serverName "chat".
            if (serverName != null)
              {
                this.serverName = serverName;
              } else
              {
                this.serverName = instanceName;
              }

            // Constructing the Server binds the port; the timeouts must be set before start() for
            // them to apply from the first connection.
            server = new Server(port, serverOptions, handler);
            server.setIdleTimeoutMillis(idleTimeout);
            server.setConnectionTimeoutMillis(connectionTimeout);

            server.setStartUpLogMessage("CFXSocketServer " + instanceName + " has started...");
            serverId = this.ipAddress + ":" + this.port;

            logger.info("CFXSocketServer " + instanceName + " has started...");
            server.start();

          }
        catch (SocketTimeoutException ste)
          {
            // SocketTimeoutException is a subclass of IOException, so its catch must come first;
            // both are rethrown unchanged, while any other Throwable is wrapped so the method's
            // throws clause holds.
            logger.error("Startup error", ste);
            throw ste;
          } catch (IOException ioe)
          {
            logger.error("Startup error", ioe);
            throw ioe;
          } catch (Throwable th)
          {
            logger.error("Startup error", th);
            throw new Exception(th);
          }
      }

    public IServer getServer()
      {
        return server;
      }

    public void stopServer()
      {
        try
          {
            // Close errors are only logged, never thrown to the caller.
            server.close();
          } catch (IOException ioe)
          {
            logger.error(ioe);
          } catch (Throwable th)
          {
            logger.error(th);
          }
      }

    public String getInstanceName()
      {
        return instanceName;
      }

    public void setInstanceName(String instanceName)
      {
        this.instanceName = instanceName;
      }

    public String getServerName()
      {
        return serverName;
      }

    public void setServerName(String serverName)
      {
        this.serverName = serverName;
      }

    public String getServerId()
      {
        return serverId;
      }

    public IHandler getHandler()
      {
        return handler;
      }

    public String getIpAddress()
      {
        return ipAddress;
      }

    public void setIpAddress(String ipAddress)
      {
        this.ipAddress = ipAddress;
      }

    public String getPublicIpAddress()
      {
        return publicIpAddress;
      }

    public void setPublicIpAddress(String publicIpAddress)
      {
        this.publicIpAddress = publicIpAddress;
      }


    public int getPort()
      {
        return port;
      }

    /**
     * Order matters: the context stops first, then sessions close, then the listener closes, and
     * the PID file goes last; any exception is logged so the hook thread ends normally.
     */
    public void __shutdown()
      {
        try
          {
            logger.info("Shutting down...");

            if (SpringContext.getDefault().getContext().containsBean(SERVERCONTEXT))
              {
                ServerContext serverContext = (ServerContext) SpringContext.getDefault().getContext().getBean(SERVERCONTEXT);
                if (serverContext != null)
                  {
                    serverContext.stop();
                  }
              }

            int sessionCtr = 0;

            // Walks the global registry, not just this server's connections, and counts each key
            // visited whatever close() returns.
            for (String sessionKey : UserSessionRegistry.getDefault().getUserSessionKeys())
              {
                UserSession userSession = UserSessionRegistry.getDefault().getUserSession(sessionKey);
                userSession.close();
                sessionCtr++;
              }
            logger.info("Closed " + sessionCtr + " sessions.");

            if (server != null)
              {
                server.close();
              }

            // remove the PID file
            File path = new File("/var/lock");
            // Deletes the same file name main writes, e.g. "chat.pid" under /var/lock.
            ProcessUtil.deletePID(path, instanceName + ".pid");

            logger.info("Shutdown complete.");

          } catch (Exception e)
          {
            logger.error("__shutdown error", e);
          }
      }

    /*
   * @param args[0] - instanceName
   * @param args[1] - configFileName
   */
    public static void main(String[] args)
      {
        try
          {
            // Any other count throws into the outer catch, which exits with status 1.
            if (args.length != 2)
              {
                System.out.println("Usage: java -cp[classpath] evdalor.common.xmlserver.xsocket.XSocketServer instanceName configFileName");
                throw new Exception("Invalid number of startup parameters. Usage: java -cp[classpath] evdalor.common.xmlserver.xsocket.XSocketServer instanceName configFile");
              }

            String instanceName = args[0];
            String configFileName = args[1];

            File configFile = new File(configFileName);
            if (!configFile.exists())
              {
                throw new Exception("The configFile could not be found. configFile: " + configFileName);
              }
            FileInputStream configFileInputStream = new FileInputStream(configFile);
            Properties configProperties = new Properties();
            configProperties.load(configFileInputStream);
            configFileInputStream.close();

            // A non-numeric value throws NumberFormatException and also ends in exit status 1.
            int port = Integer.parseInt(configProperties.getProperty("server_port", "8090"));
            String protocolHandlerName = configProperties.getProperty("protocol_handler_bean", "protocolHandler");

            // The default of 0 means no admin server, because only values above 0 start one below.
            int adminPort = Integer.parseInt(configProperties.getProperty("admin_server_port", "0"));
            String adminProtocolHandlerName = configProperties.getProperty("admin_protocol_handler_bean", "adminProtocolHandler");

            // default connectionTimeout is 4 hours
            long connectionTimeout = 0;
            String connectionTimeoutString = configProperties.getProperty("connection_timeout");
            if (connectionTimeoutString != null)
              {
                connectionTimeout = Long.parseLong(connectionTimeoutString);
              }
            // A missing key or an explicit 0 both fall back to CONNECTIONTIMEOUT, e.g.
            // connection_timeout=0 gives 14,400,000; negative values pass through unchanged.
            if (connectionTimeout == 0)
              {
                connectionTimeout = CONNECTIONTIMEOUT;
              }

            // default idleTimeout is 1/2 hour
            long idleTimeout = 0;
            String idleTimeoutString = configProperties.getProperty("idle_timeout");
            if (idleTimeoutString != null)
              {
                idleTimeout = Long.parseLong(idleTimeoutString);
              }
            // Same rule as the connection timeout: a missing key or 0 gives 1,800,000.
            if (idleTimeout == 0)
              {
                idleTimeout = IDLETIMEOUT;
              }

	        String serverName = null;
            String ipAddress = null;
            String publicIpAddress = null;

            // Retrieve the server name, private IP address and public IP address from the cfserver.properties file, if present
            File cfServerPropertiesFile = new File("/etc/cfserver.properties");
            // Without this file all three values stay null, so startServer falls back to the local
            // host address and uses instanceName as serverName.
            if (cfServerPropertiesFile.exists())
              {
                FileInputStream cfServerPropertiesFileInputStream = new FileInputStream(cfServerPropertiesFile);
                Properties cfServerProperties = new Properties();
                cfServerProperties.load(cfServerPropertiesFileInputStream);

                serverName = cfServerProperties.getProperty("server_name");
                ipAddress = cfServerProperties.getProperty("private_ip");
                publicIpAddress = cfServerProperties.getProperty("public_ip");
              } else
              {
                logger.warn("main: Could not find /etc/cfserver.properties");
              }

            logger.info("main: starting cfxsocketserver params: instanceName: " + instanceName + " serverName: " + serverName + " ipAddress: " + ipAddress + " publicIpAddress: " + publicIpAddress + " port: " + port + " protocolHandlerName: " + protocolHandlerName + " connectionTimeout: " + connectionTimeout + " idleTimeout: " + idleTimeout);

            final XSocketServer server = new XSocketServer();
	        // If the start fails it throws, so no hook, admin server, context start or PID file
	        // follows.
	        server.startServer(instanceName, serverName, ipAddress, publicIpAddress, port, protocolHandlerName, connectionTimeout, idleTimeout);

            // add shutdown hook to stop server
			Runtime.getRuntime().addShutdownHook(new Thread()
			  {
	            @Override
	            public void run()
		          {
		            // Runs on JVM exit, including System.exit and a termination signal.
		            server.__shutdown();
		          }
			  });

            // start the admin server
            final XSocketServer adminServer;
            if (adminPort > 0)
            {
                // For example, "chat" becomes "chat_admin".
                String adminInstanceName = instanceName + "_admin";
                String adminServerName = null;
                if (serverName != null)
                {
                    adminServerName = serverName + "_admin";
                }
                else
                {
                    adminServerName = adminInstanceName;
                }

                // A separate instance that shares the static options and uses the same addresses
                // and timeouts as the main server.
                adminServer = new XSocketServer();

                logger.info("main: starting adminserver params: adminInstanceName: " + adminInstanceName +
                            " adminServerName: " + adminServerName +
                            " ipAddress: " + ipAddress +
                            " publicIpAddress: " + publicIpAddress +
                            " adminPort: " + adminPort +
                            " adminProtocolHandlerName: " + adminProtocolHandlerName +
                            " connectionTimeout: " + connectionTimeout +
                            " idleTimeout: " + idleTimeout
                           );


	            adminServer.startServer(adminInstanceName,
                                        adminServerName,
                                        ipAddress,
                                        publicIpAddress,
                                        adminPort,
                                        adminProtocolHandlerName,
                                        connectionTimeout,
                                        idleTimeout
                                       );

	            // add shutdown hook to stop server
				Runtime.getRuntime().addShutdownHook(new Thread()
				  {
		            @Override
		            public void run()
			          {
			            // Each hook runs its own __shutdown, so both stop the shared context and
			            // visit the same session registry; JVM shutdown hooks run concurrently in
			            // no set order.
			            adminServer.__shutdown();
			          }
				  });
            }
            else
            {
                // adminServer is final, so it must be assigned on this branch too; this null is
                // what serverContext.start receives when no admin port is set.
                adminServer = null;
                logger.info("An adminPort was not specified in the arguments for instanceName: " + instanceName);
            }

            // start the server context
            if (SpringContext.getDefault().getContext().containsBean(SERVERCONTEXT))
              {
	            ServerContext serverContext = (ServerContext) SpringContext.getDefault().getContext().getBean(SERVERCONTEXT);
	            // Started only after every requested server is running.
	            serverContext.start(server, adminServer);
              }

            // write the PID
            File path = new File("/var/lock");
            // Written last, so the file exists only after startup has completed.
            ProcessUtil.writePID(path, instanceName + ".pid");

          }
        // don't let an exception get thrown from this method
        catch (Throwable th)
          {
            // Logging and then exiting with status 1 also runs any shutdown hooks registered
            // before the failure.
            logger.error("main: ", th);
            System.exit(1);
          }
      }
  }
