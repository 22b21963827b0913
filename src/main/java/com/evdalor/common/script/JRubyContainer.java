/*
 * Reads a properties file from the classpath root, checks that it names an existing JRuby home
 * directory and one of three context scope keywords, and builds one ScriptingContainer from those
 * values. A shared instance is built when the class is initialized, and getDefault returns it. Any
 * failure while loading is rethrown as a RuntimeException, so a bad setup for the shared instance
 * makes the class fail to initialize. getContainer returns the container the constructor built.
 */
package com.evdalor.common.script;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.jruby.embed.LocalContextScope;
import org.jruby.embed.ScriptingContainer;

/**
 * Utility to acquire an instance of the JRuby ScriptingContainer.
 * This default instance is configured with a configuration file "JRubyContainer.properties"
 * available on the classpath.
 *
 *
 */
public class JRubyContainer {

    // ~ Static
    // ================================================================================================
    private static final Logger logger = LoggerFactory.getLogger(JRubyContainer.class);
    private static final String PROPFILE = "JRubyContainer.properties";
    private static final String JRUBYHOMEPROPERTY = "jruby-home";
    private static final String CONTEXTINSTANCETYPEPROPERTY = "context-instance-type";
    private static final String SINGLETONTYPE = "singleton";
    private static final String SINGLETHREADTYPE = "singlethread";
    private static final String THREADSAFETYPE = "threadsafe";
    /**
     * Created during class initialization, so a missing or malformed properties file surfaces on
     * first use of the class, not only when getDefault is called.
     */
    private static final JRubyContainer defaultInstance = new JRubyContainer();

    // ~ Members
    // ================================================================================================
    private ScriptingContainer container;

    public JRubyContainer() {
        try {
            Properties props = new Properties();
            // The leading slash makes the lookup start at the classpath root instead of this
            // class's package.
            InputStream inputStream = getClass().getResourceAsStream("/" + PROPFILE);
            if (inputStream == null) {
                throw new Exception("Could not locate " + PROPFILE + " on classpath");
            }
            props.load(inputStream);
            inputStream.close();

            // Load the jRuby home directory.
            String jrubyHome = props.getProperty(JRUBYHOMEPROPERTY);
            // An empty value is rejected the same way as a missing key.
            if ((jrubyHome == null) || (jrubyHome.equals(""))) {
                throw new Exception("The " + JRUBYHOMEPROPERTY + " property could not be found.");
            }
            File jrubyHomeDir = new File(jrubyHome);
            // Only existence is checked, so a path naming a plain file would also pass.
            if (!jrubyHomeDir.exists()) {
                throw new Exception("The jRuby home directory does not exist. jrubyHome: " + jrubyHome);
            }

            // Determine the type of ScriptingContainer instance we should create.
            String contextInstanceType = props.getProperty(CONTEXTINSTANCETYPEPROPERTY);
            if ((contextInstanceType == null) || (contextInstanceType.equals(""))) {
                throw new Exception("The " + CONTEXTINSTANCETYPEPROPERTY + " property could not be found.");
            }
            LocalContextScope contextScope = null;
            // Matching ignores case, so "ThreadSafe" selects THREADSAFE, and any other spelling
            // falls through to the exception below.
            if (contextInstanceType.equalsIgnoreCase(SINGLETONTYPE)) {
                contextScope = LocalContextScope.SINGLETON;
            } else if (contextInstanceType.equalsIgnoreCase(SINGLETHREADTYPE)) {
                contextScope = LocalContextScope.SINGLETHREAD;
            } else if (contextInstanceType.equalsIgnoreCase(THREADSAFETYPE)) {
                contextScope = LocalContextScope.THREADSAFE;
            } else {
                throw new Exception("An invalid " + CONTEXTINSTANCETYPEPROPERTY + " was found. contextInstanceType: " + contextInstanceType);
            }

            container = new ScriptingContainer(contextScope);
            // The path string from the file is passed as written, not the File object checked
            // above.
            container.getProvider().getRubyInstanceConfig().setJRubyHome(jrubyHome);

            logger.info("Loaded Spring application context.");
        } catch (Exception ex) {
            logger.error("Exception: " + ex.getClass().getName());
            // Every failure, including the checks above, is wrapped here with the original kept as
            // the cause, so callers need no throws clause.
            throw new RuntimeException("Error", ex);
        }
    }

    /**
     * Returns an instance of JRubyContainer configured using the default properties.  
     *
     * @return JRubyContainer
     */
    public static JRubyContainer getDefault() {
        return defaultInstance;
    }

    /**
     * Returns a configured ScriptingContainer.
     *
     * @return ScriptingContainer configured using the default properties
     */
    public ScriptingContainer getContainer() {
        return container;
    }
}
