/*
 * Converts an array of string values into Java objects, typed by a parallel array of classes, for
 * binding as prepared-statement parameters. A static DateFormat must be installed through
 * setDateFormat before buildJDBCParams will run, and that setting is shared by every caller of the
 * class. Each value is dispatched by exact class identity, so only the listed types are accepted.
 * Clob and NClob values are created through the supplied Connection.
 */
package com.evdalor.common.util;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

public class ReflectionUtil {
    /**
     * Null until setDateFormat is called; buildJDBCParams refuses to run while it is null.
     */
    private static DateFormat dateFormat = null;

    /**
     * Sets the dateFormat.
     *
     * @param dateFormat The dateFormat to set.
     */
    public static void setDateFormat(DateFormat dateFormat) {
        ReflectionUtil.dateFormat = dateFormat;
    }

    /**
     * This method converts arrays of parameters (typically for a prepared statement) as strings to
     * java objects
     *
     * @param parameterTypes
     * @param parameterValues
     *
     * @return Object[]
     *
     * @throws Exception
     */
    public static Object[] buildJDBCParams(Class<?>[] parameterTypes, String[] parameterValues,
            Connection conn)
        throws Exception {
        // This check comes first, so even a null parameterTypes array fails with an exception when
        // no format has been set.
        if (dateFormat == null) {
            throw new Exception(
                "The dateFormat must be set via setDateFormat prior to building JDBC params.");
        }

        // A null types array returns null without looking at parameterValues at all.
        if (parameterTypes == null) {
            return null;
        }

        if (parameterValues == null) {
            throw new Exception("The parameterValues is required.");
        }

        if (parameterTypes.length != parameterValues.length) {
            throw new Exception(
                "The parameterTypes and parameterValues array size must match. parameterTypes.length: "
                + parameterTypes.length + " parameterValues.length: " + parameterValues.length);
        }

        List<Object> paramList = new ArrayList<Object>();

        for (int i = 0; i < parameterTypes.length; i++) {
            Class<?> klass = parameterTypes[i];
            String value = parameterValues[i];

            Object o = null;

            // Both Java null and the literal text "null" become a null entry whatever the target
            // type, so primitive classes can also receive null here.
            if (value == null || value.equals("null")) {
                o = null;
            } else {
                if (klass == String.class) {
                    o = value;
                } else if (klass == byte.class) {
                    o = Byte.parseByte(value);
                } else if (klass == Byte.class) {
                    o = new Byte(value);
                } else if (klass == short.class) {
                    o = Short.parseShort(value);
                } else if (klass == Short.class) {
                    o = new Short(value);
                } else if (klass == int.class) {
                    o = Integer.parseInt(value);
                } else if (klass == Integer.class) {
                    o = new Integer(value);
                } else if (klass == long.class) {
                    o = Long.parseLong(value);
                } else if (klass == Long.class) {
                    o = new Long(value);
                } else if (klass == char.class) {
                    // Values longer than one character are rejected; an empty value reaches
                    // charAt(0) and throws StringIndexOutOfBoundsException.
                    if (value.length() > 1) {
                        throw new Exception(
                            "Invalid parameter for type char.class. value: " + value);
                    }
                    o = value.charAt(0);
                } else if (klass == Character.class) {
                    // Unlike the char branch, this does not check the length and keeps only the
                    // first character, so "ab" yields 'a'.
                    o = new Character(value.charAt(0));
                } else if (klass == float.class) {
                    o = Float.parseFloat(value);
                } else if (klass == Float.class) {
                    o = new Float(value);
                } else if (klass == double.class) {
                    o = Double.parseDouble(value);
                } else if (klass == Double.class) {
                    o = new Double(value);
                } else if (klass == boolean.class) {
                    // parseBoolean yields true only for "true" in any letter case; every other
                    // text, such as "yes" or "1", becomes false.
                    o = Boolean.parseBoolean(value);
                } else if (klass == Boolean.class) {
                    o = new Boolean(value);
                } else if (klass == BigInteger.class) {
                    o = new BigInteger(value);
                } else if (klass == BigDecimal.class) {
                    o = new BigDecimal(value);
                } else if (klass == Date.class) {
                    // Date-like types expect epoch milliseconds, so "0" is the epoch itself and
                    // "1000" is one second after it.
                    long dateVal = Long.parseLong(value);
                    o = new Date(dateVal);
                } else if (klass == java.sql.Date.class) {
                    long dateVal = Long.parseLong(value);
                    o = new java.sql.Date(dateVal);
                } else if (klass == Time.class) {
                    long timeVal = Long.parseLong(value);
                    o = new Time(timeVal);
                } else if (klass == Timestamp.class) {
                    long timestampVal = Long.parseLong(value);
                    o = new Timestamp(timestampVal);
                } else if (klass == Calendar.class) {
                    // The value is a time zone ID, not a date; the Calendar holds the current time
                    // in that zone, and TimeZone.getTimeZone falls back to GMT for an unknown ID.
                    o = Calendar.getInstance(TimeZone.getTimeZone(value));
                } else if (klass == byte[].class) {
                    o = ByteUtil.toBytes(value);
                } else if (klass == Properties.class) {
                    // The value is read in Properties text format, so "a=1\nb=2" gives two keys.
                    StringReader stringReader = new StringReader(value);
                    Properties props =
                        (Properties) Properties.class.newInstance();
                    props.load(stringReader);
                    o = props;
                } else if (klass == Clob.class) {
                    // Large-object values must be created by the driver, hence the Connection
                    // requirement; setString writes at position 1 because JDBC LOB positions start
                    // at 1.
                    if (conn == null) {
                        throw new Exception("A valid Connection is required for a Clob param.");
                    }

                    Clob clob = conn.createClob();
                    clob.setString(1, value);

                    o = clob;
                } else if (klass == NClob.class) {
                    if (conn == null) {
                        throw new Exception("A valid Connection is required for a NClob param.");
                    }

                    NClob nClob = conn.createNClob();
                    nClob.setString(1, value);

                    o = nClob;
                } else if (klass == URL.class) {
                    URL url = new URL(value);
                    o = url;
                } else {
                    // Types are matched by identity, so any class not listed above, including
                    // subclasses of listed types, ends up here.
                    throw new Exception("Unsupported type. Type: " + klass.getName());
                }
            }

            paramList.add(o);
        }

        // The result has one entry per input pair, in input order.
        return paramList.toArray();
    }
}
