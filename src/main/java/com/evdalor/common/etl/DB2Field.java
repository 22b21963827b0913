package com.evdalor.common.etl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A length of 0 marks null, so an empty string reads back as null.
 */
public class DB2Field implements Field {

	/** The DB2 value for a null field */
	protected static final String DB2_NULL = "";

	/** Date formatter */
	protected final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/** Date-time formatter */
	protected final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected char[] buffer = new char[1024]; // good size?

	// Special case to correctly handle nulls
	protected int length;

	public void setChars(char[] data) {
		setChars(data, 0, data.length);
	}

	public void setChars(char[] data, int offset, int length) {
		if (length > buffer.length) {
			// Adds 512 spare chars so that slightly longer values do not reallocate again. The
			// buffer never shrinks.
			buffer = new char[length + 512];
		}

		System.arraycopy(data, offset, buffer, 0, length);

		// IMPORTANT - must set after the above because it could throw an exception we want to
		// pass to the caller without setting the length here
		this.length = length;
	}

	@Override
	public void setInt(int value) {

		char[] temp = ("" + value).toCharArray();

		setChars(temp, 0, temp.length);

		length = temp.length;
	}

	@Override
	public void setLong(long value) {

		char[] temp = ("" + value).toCharArray();

		setChars(temp, 0, temp.length);

		length = temp.length;
	}

	@Override
	public void setString(String value) {

		if (value == null) {
			setNull();
			return;
		}

		char[] temp = value.toCharArray();

		setChars(temp, 0, temp.length);

		length = temp.length;
	}

	@Override
	public void setDate(Date date) {
		if (date == null) {
			setNull();
			return;
		}
		setString(dateFormat.format(date));
	}

	@Override
	public void setDateTime(Date date) {
		if (date == null) {
			setNull();
			return;
		}
		setString(dateTimeFormat.format(date));
	}

	@Override
	public boolean isNull() {
		// An empty value and a null value cannot be told apart.
		return length == 0;
	}

	@Override
	public void setNull() {
		length = 0;// Special case to handle nulls
	}

	/** @Deprecated ({@link #getLong()}) */
	@Deprecated
	public long convertToLong() {
		return getLong();
	}

	@Override
	public long getLong() {
		// A null field parses "", and Long.parseLong throws NumberFormatException on it. getInt
		// does the same.
		return Long.parseLong(toString());
	}

	@Override
	public int getInt() {
		return Integer.parseInt(toString());
	}

	@Override
	public String getString() throws UnsupportedEncodingException {
		return isNull() ? null : new String(buffer, 0, length);
	}

	@Override
	public String getUnquotedString() throws UnsupportedEncodingException {
		// Returns "" for null, for "" (two quotes), and for a value that starts with a quote but
		// does not end with one. Doubled quotes inside are not collapsed: "a""b" gives a""b.
		String s = "";

		if (length == 0) {
			return s;
		}

		if (buffer[0] != '"') {
			return getString();
		}

		if (buffer[0] == '"' && buffer[length - 1] == '"' && length == 2) {
			return s;
		}

		if (buffer[0] == '"' && buffer[length - 1] == '"' && length > 2) {
			s = new String(buffer, 1, length - 2);
		}

		return s;
	}

	@Override
	public Date getDate() throws ParseException {
		return isNull() ? null : dateFormat.parse(new String(buffer, 0, length));
	}

	@Override
	public Date getDateTime() throws ParseException {
		return isNull() ? null : dateTimeFormat.parse(new String(buffer, 0, length));
	}

	/**
	 * Returns a copy of the field's characters.
	 */
	@Override
	public char[] getBytes() {
		char[] ret = new char[this.length];
		System.arraycopy(this.buffer, 0, ret, 0, this.length);
		return ret;
	}

	public void write(OutputStream outputStream) throws IOException {
		// TODO : Handle nulls correctly
	    String str = new String(buffer, 0, length);
	    // A null field writes zero bytes, and the value is written without quotes or separators.
	    outputStream.write(str.getBytes("UTF-8"));
	}

	/**
	 * Marks this field as 'unset'. The underlying buffer memory is not de-allocated for reuse. Anything can be stored in the buffer in addition to
	 * the DB2_NULL value but the field doesn't contain any data.
	 */
	public void reset() {
		setNull();
	}

	public int getLength() {
		return length;
	}
	
	public String toString() {
		return new String(buffer, 0, length);
	}
	
	@Override
	public int hashCode() {
	    // Length only, which stays consistent with equals, since equal fields have equal lengths.
	    return length;
	}

	@Override
	public boolean equals(final Object obj) {
	    if (obj == null) {
	        return false;
	    }
	    if (this == obj) {
	        return true;
	    }
	    if(obj instanceof DB2Field) {
	       	final DB2Field other = (DB2Field) obj;
	        if (length != other.length) {
	            return false;
	        }
	        // Only the first length chars are compared. Anything beyond them in the buffer is
	        // ignored.
	        for(int i = 0; i < length; i++) {
	            if (buffer[i] != other.buffer[i]) {
	                return false;
	            }
	        }
	       return true;
	    } else {
	        return false;
	    }
	}
}
