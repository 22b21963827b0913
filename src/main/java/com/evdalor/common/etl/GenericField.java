/*
 * Holds one column value as text in a reusable char buffer with a length. Numbers are stored as
 * decimal digits, dates as yyyy-MM-dd or yyyy-MM-dd HH:mm:ss, and null as a backslash followed by
 * N. Setters copy into the buffer and getters parse it back, and reset restores the null marker so
 * the same field can be refilled for the next row.
 */
package com.evdalor.common.etl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GenericField implements Field
{
	protected static final String GENERIC_NULL = "\\N";
	protected final DateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd");
	protected final DateFormat dateTimeFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	
    /**
     * Starts at 1024 chars and only ever grows, so setNull can always write indexes 0 and 1. Chars
     * past length are leftovers from earlier values and are ignored.
     */
    protected char[] buffer = new char[1024];
    protected int length;
  
    public void setChars (final char[] data)
    {
        setChars (data, 0, data.length);
    }
    
    public void setChars (final char[] data, final int offset, final int length)
    {
    	// Grows with 512 chars of headroom: a 2000-char value replaces the 1024 buffer with one of
    	// 2512. A value that fits reuses the current array.
    	if (length > buffer.length)
    		buffer = new char[length + 512];
        System.arraycopy (data, offset, buffer, 0, length);
        this.length = length;
    }
    
    public void setInt (final int value)
    {
    	final char[] temp = (""+value).toCharArray();
        setChars (temp, 0, temp.length);
        length = temp.length;
    }
    
    public void setLong (final long value)
    {
    	final char[] temp = (""+value).toCharArray();
        setChars (temp, 0, temp.length);
        length = temp.length;
    }
    
    public void setString (final String value)
    {
    	if (value == null) {
    		setNull ();
    		return;
    	}
    	final char[] temp = value.toCharArray();
        setChars (temp, 0, temp.length);
        length = temp.length;
    }
    
    public void setDate (final Date date)
	{
    	if (date == null) {
    		setNull ();
    		return;
    	}
    	setString (dateFormat.format (date));
	}
    
    public void setDateTime (final Date date)
    {
    	if (date == null) {
    		setNull ();
    		return;
    	}
    	setString (dateTimeFormat.format (date));
    }
    
    public boolean isNull ()
    {
    	// Compares content, not a flag, so setString with the two-character text backslash N also
    	// reads as null.
    	return (length == 2) && (buffer[0] == '\\') && (buffer[1] == 'N');
    }
    
    public void setNull ()
    {
        length = 2;
        buffer[0] = '\\';
        buffer[1] = 'N';
    }
  
    /** deprecated - use getLong instead. */
    @Deprecated
    public long convertToLong ()
    {
        return getLong();
    }

    public long getLong ()
    {
        // Parses the raw text, so a field holding the null marker throws NumberFormatException
        // instead of returning a number.
        return Long.parseLong (toString());
    }
    
    public int getInt ()
    {
        return Integer.parseInt (toString());
    }
    
    public String getString () throws UnsupportedEncodingException
    {
    	return (isNull() ? null : new String (buffer, 0, length));
    }
    
    public String getUnquotedString () throws UnsupportedEncodingException
    {
    	return getString();
    }
    
    public Date getDate () throws java.text.ParseException
    {
    	return (isNull() ? null : dateFormat.parse (new String (buffer, 0, length)));
    }
    
    public Date getDateTime () throws java.text.ParseException
    {
    	return (isNull() ? null : dateTimeFormat.parse (new String (buffer, 0, length)));
    }
     
    /**
     * Returns a new array of exactly length chars, so a caller can change it without touching the
     * field.
     */
    public char[] getBytes()
    {
        char[] ret = new char[length];
        System.arraycopy (buffer, 0, ret, 0, length);
        return ret;
    }

	public void write (final OutputStream os) throws IOException
	{
		final String str = new String (buffer, 0, length);
		// Writes the text as UTF-8 with no escaping. A null field writes its backslash-N marker
		// literally.
		os.write (str.getBytes("UTF-8"));
	}
  
    public void reset()
    {
        setNull();
    }
  
    public int getLength()
    {
        return length;
    }
  
    public String toString()
    {
        return new String(buffer, 0, length);
    }
  
    public int hashCode()
    {
    	// Equal fields always have equal lengths, so this hash stays consistent with equals.
    	return length;
    }
  
    public boolean equals (final Object obj)
    {
        if ((obj == null) || (!(obj instanceof GenericField)))  {
            return false;
        }
        if (this == obj) {
            return true;
        }
        final GenericField other = (GenericField)obj;
        if (length != other.length) {
            return false;
        }
        for (int i=0; i<length; ++i) {
        	if (buffer[i] != other.buffer[i]) {
        		return false;
        	}
        }
        return true;
    }
}
