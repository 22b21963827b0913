package com.evdalor.common.spring;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.InputStream;
import java.util.Properties;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
* This class exists so that one can use this to get at an application's
* Spring context, based on the configuration files specified by the 'context-files' 
* property in the SpringContext.properties file. This can be used to pull in 
* Spring configurations from one or more source files (e.g. "security-context.xml", 
* "storage-context.xml") and then provide access to the beans as needed.
* 
* The properties and the context are loaded when the object is created.
* Errors while loading are logged and leave the context null.
*/
public class SpringContext
{
	private static Logger _logger = LoggerFactory.getLogger(SpringContext.class);
	
	private ApplicationContext context;
	

	private static String PROPFILE = "SpringContext.properties";
	private static String CONTEXTFILESPROPERTY = "context-files";
	private static String DELIMITER = ",";	
	
	/**
	 * Default instance, created eagerly when the class is loaded.
	 */
	private final static SpringContext	_default	= new SpringContext();
	


	/**
	 * Find the properties file, load it, and create the Spring application
	 * context from the comma-separated list of context files.
	 */
	public SpringContext()
	{
		try {
			Properties props = new Properties();
	
			// The leading "/" resolves the name from the classpath root, not from this class's
			// package.
			InputStream inputStream = getClass().getResourceAsStream("/" + PROPFILE);
			if (inputStream == null) {
				_logger.error("Could not load properties file: " + PROPFILE);
				// Every exception thrown in this block is caught below, so the constructor never
				// throws and a failed load leaves context null.
				throw new Exception("Could not load properties file: " + PROPFILE);
			}
		
			props.load(inputStream);
			
			inputStream.close();
			
			String contextFiles = props.getProperty(CONTEXTFILESPROPERTY);
			if (contextFiles == null || contextFiles.equals("")) {
				throw new Exception("The context-files property could not be found.");
			}
			
			// Names are not trimmed, so "a.xml, b.xml" yields " b.xml" with a leading space.
			String[] contextArray = contextFiles.split(DELIMITER);

			context = new ClassPathXmlApplicationContext(contextArray);
			
			_logger.info("Loaded Spring application context. contextFiles: " + contextFiles);
		} catch (Throwable th) {
			// Throwable is caught, so errors raised while Spring builds the context are logged
			// here too.
			_logger.error("SpringContext error", th);
		}
	}

	
	/**
	 * Answer for the default instance of the SpringContext, based on what
	 * was found in the SpringContext.properties file.
	 */
	public static SpringContext getDefault()
	{
		// This instance is built when the class is first loaded, which loads every listed context
		// file at that moment.
		return _default;
	}
	

	/**
	 * Answer for the Spring ApplicationContext, based on what was loaded 
	 * by the configuration files set in the SpringContext.properties file.
	 */
	public ApplicationContext getContext()
	{
		// Null if loading the properties or the context files failed.
		return context;
	}

}
