package com.evdalor.common.util;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

/**
 * The parse methods throw a plain Exception with a message instead of returning a default.
 */
public class StringUtil
{
  private static final Logger logger = LoggerFactory.getLogger(StringUtil.class);

	public static final int UPPERCASE = 1;
	public static final int LOWERCASE = 2;
	public static final int PROPERCASE = 3;
	public static final int CAMELCASE = 4;


	/**
	 * Appends spaces until the length is reached, e.g. rpad("ab", 4) gives "ab  ". A longer string
	 * comes back unchanged, and a null str throws NullPointerException.
	 */
	public static String rpad(String str, int length)
	{
		while (str.length() < length) str += " ";
		return str;
	}

	/**
	 * Like rpad, but the spaces go in front, e.g. lpad("7", 3) gives "  7".
	 */
	public static String lpad(String str, int length)
	{
		while (str.length() < length) str = " " + str;
		return str;
	}

	/**
	 * Puts a backslash before each occurrence of escapeStr that lacks one, e.g. escape("it's",
	 * "'") gives "it\'s". An occurrence already preceded by a backslash is left alone.
	 */
	public static String escape(String str, String escapeStr) {
		if(str==null || str.length()==0) return str;
		StringBuilder sb = new StringBuilder(str);
		int pos=0;
		pos = sb.indexOf(escapeStr, pos);
		while(pos != -1) {
			if(pos==0) {
				sb.insert(pos, '\\');
				// After the insert the match has moved one place right. pos++ keeps pos on the
				// match, so the skip below passes over all of it.
				pos++;
			} else if(pos>0 && pos<sb.length() && sb.charAt(pos-1)!='\\') {
				sb.insert(pos, '\\');
				pos++;
			}
			pos+=escapeStr.length();
			if ( pos < sb.length() ) {
				pos = sb.indexOf(escapeStr, pos);
			} else {
				pos = -1;
			}
		}
		return sb.toString();
	}

	public static String unescape(String str, String escapeStr) {
		if(str==null || str.length()==0) return str;
		// Strips the backslash before every occurrence, including ones that escape() found already
		// escaped and left unchanged.
		str = str.replace("\\"+escapeStr, escapeStr);
		return str;
	}
	/**
	 * Examples: "ABC" gives UPPERCASE, "abc" gives LOWERCASE, "Abc" and "ABc" give PROPERCASE,
	 * "aBc" gives CAMELCASE. A string with no letters, including "", gives -1.
	 */
	public static int identifyStringCase( String inputStr )
	{
		//
		//  Return the upper/lower/proper case value of the specified string.  Camelcase results
		//  when there is at least one upper case character, and the first character is lower case.
		//

		boolean foundUpper = false;
		boolean foundLower = false;
		boolean firstCharIsUpper=false;

		for ( int i=0; i<inputStr.length(); i++ )
		{
			char c = inputStr.charAt(i);

			if ( (i==0) && Character.isUpperCase(c) )
			firstCharIsUpper=true;

			if ( Character.isUpperCase(c) )
			foundUpper=true;

			if ( Character.isLowerCase(c) )
			foundLower=true;
		}

		int stringCase=-1;
		if ( foundUpper && !foundLower ) stringCase = UPPERCASE;
		else if ( !foundUpper && foundLower ) stringCase = LOWERCASE;
		else if ( firstCharIsUpper && foundLower ) stringCase = PROPERCASE;
		else if ( !firstCharIsUpper && foundUpper ) stringCase = CAMELCASE;

		return stringCase;
	}

	public static int getIntValue(String value) throws Exception
	{
		if ( value == null )
		{
			throw new Exception("The value must be an integer, and cannot be null.");
		}

		int intValue = -1;

		try
		{
			intValue = Integer.parseInt(value);
		}
		catch ( NumberFormatException nfe )
		{
			throw new Exception("The value must be an integer. value: " + value);
		}

		return intValue;
	}

	public static long getLongValue(String value) throws Exception
	{
		if ( value == null )
		{
			throw new Exception("The value must be a long, and cannot be null.");
		}

		long longValue = -1L;

		try
		{
			longValue = Long.parseLong(value);
		}
		catch ( NumberFormatException nfe )
		{
			throw new Exception("The value must be a long. value: " + value);
		}

		return longValue;
	}

	public static boolean getBooleanValue(String value) throws Exception
	{
		if ( value == null )
		{
			throw new Exception("The value must be a boolean, and cannot be null.");
		}

		// Matching ignores case, so "TRUE" and "False" are accepted. The error message shows the
		// lowercased value.
		value = value.toLowerCase();

		boolean booleanValue = false;

		if ( value.equals("true") || value.equals("false") )
		{
			if ( value.equals("true") )
			{
				booleanValue = true;
			}
		}
		else
		{
			throw new Exception("The value must be a boolean. value: " + value);
		}

		return booleanValue;
	}

	// Parse a byte size specification string and return the numeric equivalent.
	// A number optionally followed by a multiplier such as k, m or g.
	// Digits after the multiplier are rejected; whitespace is ignored.
	public static long getBytesValue(String value) throws Exception
	{
		if ( value == null )
		{
			throw new Exception("The value cannot be null.");
		}
		// Examples: "10k" gives 10240 and "2 m" gives 2097152. If there are several letters, the
		// last one wins. A value with no digits, such as "k", fails in Long.parseLong.
		value = value.trim().toLowerCase();
		StringBuilder b = new StringBuilder();
		int multiplier = 1;

		for(int i=0; i<value.length(); i++) {
			char ch = value.charAt(i);
			if(Character.isDigit(ch)) {
				// Once a multiplier is seen, no more digits are allowed, so "1k5" is rejected.
				if(multiplier > 1) {
					throw new Exception("The value must not contain digits after the multiplier");
				}
				b.append(ch);
			}
			else if(ch == 'g') {
				multiplier = 1073741824;
			}
			else if(ch == 'm') {
				multiplier = 1048576;
			}
			else if(ch == 'k') {
				multiplier = 1024;
			}
			else if(Character.isWhitespace(ch)) {
				// whitespace is ignored
			}
			else {
				throw new Exception("The value contains unexpected character '" + ch + "'");
			}
		}

		return Long.parseLong(b.toString()) * multiplier;
	}

	// Parse a time specification string and return the equivalent in milliseconds.
	// A number optionally followed by a multiplier such as d, h, m or s.
	// Without a multiplier the number is taken as milliseconds.
	// DST is ignored.  Days are equivalent to 24 hrs regardless of daylight savings start/ends.
	public static long getTimeValue(String value) throws Exception
	{
		if ( value == null )
		{
			throw new Exception("The value cannot be null.");
		}
		// Examples: "90" gives 90 ms and "2h" gives 7200000. Here 'm' means minutes, whereas
		// getBytesValue reads it as megabytes.
		value = value.trim().toLowerCase();
		StringBuilder b = new StringBuilder();
		int multiplier = 1;

		for(int i=0; i<value.length(); i++) {
			char ch = value.charAt(i);
			if(Character.isDigit(ch)) {
				if(multiplier > 1) {
					throw new Exception("The value must not contain digits after the multiplier");
				}
				b.append(ch);
			}
			else if(ch == 'd') {
				multiplier = 86400000; // one day
			}
			else if(ch == 'h') {
				multiplier = 3600000; // one hour
			}
			else if(ch == 'm') {
				multiplier = 60000; // one minute
			}
			else if(ch == 's') {
				multiplier = 1000; // one second
			}
			else if(Character.isWhitespace(ch)) {
				// whitespace is ignored
			}
			else {
				throw new Exception("The value contains unexpected character '" + ch + "'");
			}
		}

		return Long.parseLong(b.toString()) * multiplier;
	}
}
