/*
 * Loads an XML query configuration from a file URI and checks that it names a database URL,
 * username and password. setConfigFileUri must be called before init, and init throws if it was
 * not. init parses the document into configDoc and rejects a configuration in which any of the
 * three database entries is null or empty. The class also holds a JDBC connection and two
 * per-column maps, which the shown code declares but does not fill.
 */
package com.evdalor.common.jdbc.query;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.xml.XMLDocument;
import com.evdalor.common.xml.XMLDocumentFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public class SQLQueryProcessor {

    private static final Logger logger = LoggerFactory.getLogger(SQLQueryProcessor.class);

    static {
        // Runs once when the class loads, so the mode is already set before init calls
        // XMLDocumentFactory.load.
        XMLDocumentFactory.setMode(XMLDocumentFactory.JDOM); // factory mode used for loading the config document
    }

    protected String configFileUri = null;
    protected Connection conn = null;
    protected Map<String, String> pbColumnClassnameMap = new HashMap<String, String>();
    // reflection info of the pb class used to read/parse the bytes in each column
    protected Map<String, PBColumnInfo> pbColumnInfoMap = new HashMap<String, PBColumnInfo>();

    XMLDocument configDoc = null;

    public void setConfigFileUri(String configFileUri) {
        this.configFileUri = configFileUri;
    }

    public void init() throws Exception {

        if (configFileUri == null) {
            throw new Exception("The configFileUri must be set prior to initialization.");
        }
        logger.debug("init: configFileUri: " + configFileUri);

        // suck in the config file
        File configFile = new File(new URI(configFileUri));
        // new File(URI) accepts only an absolute, hierarchical file: URI and throws
        // IllegalArgumentException for any other URI.
        configDoc = XMLDocumentFactory.load(configFile);

        String jdbcUrl = configDoc.getString("/cf-query-config/database/url");
        String username = configDoc.getString("/cf-query-config/database/username");
        String password = configDoc.getString("/cf-query-config/database/password");

        // The password is read but is not written to this log line.
        logger.debug("init: jdbcUrl: " + jdbcUrl + " username: " + username);

        // A value counts as missing when it is null or exactly the empty string, so a value made
        // only of whitespace still passes.
        if ( (jdbcUrl == null || jdbcUrl.equals("")) || (username == null || username.equals("")) || (password == null || password.equals("")) ) {
            throw new Exception("The jdbcUrl, username and password are required entries in the config file.");

        }
    }

    /**
     * Resolves a class by name, then looks up its public static-style parseFrom(byte[]) and
     * no-argument toString methods; the constructor throws if the class or either method cannot be
     * found.
     */
    private class PBColumnInfo {
        Class pbClass = null;
        Method parseFromMethod = null;
        Method toStringMethod = null;

        PBColumnInfo(String pbClassName) throws Exception {
            pbClass = Class.forName(pbClassName);
            parseFromMethod = pbClass.getMethod("parseFrom", byte[].class);
            toStringMethod = pbClass.getMethod("toString");
        }
    }
}
