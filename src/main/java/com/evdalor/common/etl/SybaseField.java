/*
 * Holds one column value as a char buffer plus a length, with typed setters that render numbers
 * and dates as text and getters that parse it back. A length of zero is the null marker, so
 * isNull, getString and the date getters all treat an empty value as null. Dates use yyyy-MM-dd,
 * and datetimes carry four fractional digits on output. write emits the chars as UTF-8, and
 * equality compares only the used part of the buffer.
 */
package com.evdalor.common.etl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SybaseField implements Field {
	protected static final String SYBASE_NULL = "";
	protected final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	// a Sybase datetime has four fractional digits (2008-09-10 17:33:17.2954); the fourth is below a millisecond
	protected final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	protected char[] buffer = new char[1024];
	protected int length;

	@Override
	public void setChars(char[] data) {
		setChars(data, 0, data.length);
	}

	@Override
	public void setChars(char[] data, int offset, int length) {
		// The buffer is only ever replaced by a larger one, with 512 spare chars: copying 2000
		// chars into the 1024 buffer allocates 2512. The old content is not kept, since it is
		// overwritten anyway.
		if (length > buffer.length) {
			buffer = new char[length + 512];
		}

		System.arraycopy(data, offset, buffer, 0, length);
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
		} else {
			char[] temp = value.toCharArray();
			setChars(temp, 0, temp.length);
			length = temp.length;
		}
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

		// Appending 0 turns the three millisecond digits into the four fractional digits of the
		// dump format.
		setString(dateTimeFormat.format(date) + "0");
	}

	@Override
	public boolean isNull() {
		return length == 0;
	}

	@Override
	public void setNull() {
		length = 0;
	}

	@Override
	@Deprecated
	public long convertToLong() {
		return getLong();
	}

	@Override
	public long getLong() {
		// On a null field toString is empty and parseLong throws NumberFormatException.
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
		return getString();
	}

	@Override
	public Date getDate() throws ParseException {
		return isNull() ? null : dateFormat.parse(new String(buffer, 0, length));
	}

	@Override
	public Date getDateTime() throws ParseException {
		// 23 chars is yyyy-MM-dd HH:mm:ss.SSS, so the fourth fractional digit is cut: 2008-09-10
		// 17:33:17.2954 parses as .295.
		return isNull() ? null : dateTimeFormat.parse(new String(buffer, 0, Math.min(length, 23)));
	}

	@Override
	public char[] getBytes() {
		char[] ret = new char[length];
		System.arraycopy(buffer, 0, ret, 0, length);
		return ret;
	}

	@Override
	public void write(OutputStream os) throws IOException {
		String str = new String(buffer, 0, length);
		os.write(str.getBytes("UTF-8"));
	}

	@Override
	public void reset() {
		setNull();
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public String toString() {
		return new String(buffer, 0, length);
	}

	@Override
	public int hashCode() {
		// Equal fields have equal lengths, so this stays consistent with equals.
		return length;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (this == obj) {
			return true;
		} else if (obj instanceof SybaseField) {
			SybaseField other = (SybaseField) obj;

			if (length != other.length) {
				return false;
			}

			for (int i = 0; i < length; i++) {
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
