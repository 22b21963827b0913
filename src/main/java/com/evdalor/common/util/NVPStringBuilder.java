package com.evdalor.common.util;

/**
 * This class builds strings of the form name=bob\nsurname=jones\n
 * which can be read back with NVPStringParser.
 */
public class NVPStringBuilder
{
	private StringBuilder b = new StringBuilder();
	
	
	/**
	 * Append a name/value pair to the string, with the value being converted into a String.
	 */
	public void append(String name, long value)
	{
		append(name, String.valueOf(value));
	}
	
	
	/**
	 * Append a name/value pair to the string.
	 */
	public void append(String name, String value)
	{
		// Names are not escaped, and the parser ends a name at its first '=' and a pair at a
		// newline, so both characters are refused.
		if (name==null || name.trim().length() == 0 || name.indexOf('=') >= 0 || name.indexOf('\n') >= 0) {
			throw new IllegalStateException("invalid name " + name);
		}

		b.append(name).append('=');
		
		// if this is null, replace with "null"
		if (value == null) {
			// Reads back as the text "null", the same as a value that really is "null".
			b.append("null");
		}
		else {
			// Deal with special characters in the value, escaping them
			for (int i=0; i<value.length(); i++) {
				char ch = value.charAt(i);
				// E.g. the value a=b is written as a\=b.
				if (ch == '\n' || ch == '=' || ch == '\\') { 
					b.append('\\');  
				}
				
				b.append(ch);
			}
		}
		
		// add a newline to terminate the value
		b.append('\n');
	}

	@Override
	public String toString() {
		return b.toString();
	}
}
