package com.evdalor.common.util;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.util.Properties;

/**
 * Basic utility for dealing with Properties files.
 */
public class PropUtil
{
	/**
	 * Default instance of Logger that will be used.
	 */
	private static final Logger	DEFAULT_LOGGER		= LoggerFactory.getLogger(PropUtil.class);


	/**
	 * Default instance of PropUtil you can use.
	 */
	public static final PropUtil	INSTANCE		= new PropUtil(DEFAULT_LOGGER);


	/**
	 * Logger that will be used to print informational messages.
	 */
	private Logger					logger;


	/**
	 * Instantiates a new PropUtil class with the given logger.
	 * 
	 * @param logger
	 *            Logger that will be used to print informational messages.
	 */
	public PropUtil(final Logger logger)
	{
		// The logger is used only for parse warnings, so a null logger fails only when an integer
		// property is malformed.
		this.logger = logger;
	}


	/**
	 * Get integer property, defaulting to the specified value if not found.
	 * 
	 * @param prop
	 *            Properties file to retrieve the value from.
	 * @param name
	 *            Name of the property to retrieve.
	 * @param defaultValue
	 *            Default value to return if the property is not found or does not contain a valid integer.
	 * 
	 * @return Integer value found in specified properties file for the given name.
	 */
	public int getIntProperty(final Properties prop, final String name, final int defaultValue)
	{
		// getProperty also consults any defaults set on the Properties object.
		final String str = prop.getProperty(name);

		try
		{
			// A missing property returns the default silently; only unparseable values are logged.
			if (str == null)
			{
				return defaultValue;
			}

			// parseInt does not trim, so "5 " or an out-of-range "3000000000" falls back to the
			// default with a warning.
			return Integer.parseInt(str);
		}
		catch (final Exception e)
		{
			logger.warn("Could not parse integer property '" + name + "' value '" + str + "' - defaulting to "
				+ defaultValue);
			return defaultValue;
		}
	}


	/**
	 * Get boolean property, defaulting to the specified value if not found.
	 * 
	 * @param prop
	 *            Properties file to retrieve the value from.
	 * @param name
	 *            Name of the property to retrieve.
	 * @param defaultValue
	 *            Default value to return if the property is not found.
	 * 
	 * @return true if the property value is 'true' (ignoring case), false for any other value.
	 */
	public boolean getBoolProperty(final Properties prop, final String name, final boolean defaultValue)
	{
		final String str = prop.getProperty(name);

		if (str == null)
		{
			return defaultValue;
		}

		// Unlike the integer case, a present but unrecognised value such as "yes" or "1" gives
		// false, not the default.
		return str.equalsIgnoreCase("true");
	}


	/**
	 * Get String property, defaulting to the specified value if not found.
	 * 
	 * @param prop
	 *            Properties file to retrieve the value from.
	 * @param name
	 *            Name of the property to retrieve.
	 * @param defaultValue
	 *            Default value to return if the property is not found.
	 * 
	 * @return String value found in specified properties file for the given name.
	 */
	public String getStringProperty(final Properties prop, final String name, final String defaultValue)
	{
		final String str = prop.getProperty(name);

		if (str == null)
		{
			return defaultValue;
		}

		// An empty value is returned as "", not replaced by the default.
		return str;
	}
}
