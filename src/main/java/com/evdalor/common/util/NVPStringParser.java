package com.evdalor.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * This class takes in a string of name/value pairs and returns them one at a time.
 * The string is composed of lines of text, with each line having the form:
 * 
 * <name>=<value>
 * 
 * If the value has an '=' in it, it is escaped with a backslash: '\='.
 * If the value contains a newline, it is escaped with a backslash before the newline.
 * If the value contains a backslash, it is escaped with another backslash.
 * The terminator is a '\n'.
 * 
 * Note that empty or NULL value strings are supported, as follows:
 * name=
 * <blank>
 * or
 * name=null
 * 
 * If the format of the incoming string is changed, the NVPStringBuilder class will have to be changed
 * to match it.
 */
public class NVPStringParser
{
	private List<NVP> nvpairs = new ArrayList<NVP>();
	
	final String	delim = "\n";
	
	private int index;
	
	/**
	 * The whole string is parsed here. A pair is recorded only when its unescaped '\n' arrives, so
	 * trailing text without one is dropped.
	 */
	public NVPStringParser(String str)
	{
		StringBuilder b = new StringBuilder();

		boolean isName = true;
		String name = null;
		String value = null;
		
		boolean esc = false;
		char ch, prev = '!';
		for (int i = 0; i < str.length(); i++) {
			ch = str.charAt(i);

			// A backslash before a newline keeps it in the value instead of ending the pair.
			if (ch == '\n') {
				if (esc) {
					b.append(ch); // esc means add \n to the buffer 
					esc = false;
				}
				else {
					// \n means the value is ending
					value = b.toString();
					
					// A line without '=' gives a null name with the whole line as the value. Text
					// is kept as is, so "null" stays a string.
					NVP nvp = new NVP(name, value);
					nvpairs.add(nvp);
					
					// start processing the next name/value pair
					isName = true;
					name = null;
					value = null;
					b.setLength(0);
				}
			}
			else if (ch == '=') {
				// we got an equal sign... 
				if (esc) {
					// we are escaped so this isnt a terminator - just put it in the buffer
					b.append(ch);
					esc = false;
				}
				else if (isName) {
					// given that we are getting the name and another '=' was encountered,
					// this must be the terminator for the name
					name = b.toString();
					isName = false;
					b.setLength(0);
				}
			}
			else if (ch == '\\') {
				if (esc) {
					// another escape here means they actually want a '\' character
					b.append(ch);
					esc = false;
				}
				else {
					// the next character is escaped
					esc = true;
				}
			}
			else {
				b.append(ch);
			}
			
			prev = ch;
		}
	}
	
	public boolean hasMore() {
		return index < nvpairs.size();
	}
	
	/**
	 * Get the next name/value pair.
	 */
	public NVP next()
	{
		// Throws IndexOutOfBoundsException past the end; check hasMore first.
		return nvpairs.get(index++);
	}
}
