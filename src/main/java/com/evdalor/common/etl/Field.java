/*
 * Declares one value of a record, which can be set from chars, numbers, strings or dates and read
 * back in those forms, tested for or set to null, reset, measured and written to an output stream.
 * The string and date getters throw checked exceptions when the stored chars cannot be decoded or
 * parsed. ETLFactory.createField picks the implementing class per dialect.
 */
package com.evdalor.common.etl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;

public interface Field {

    public void setChars(char[] newChars);
    
    public void setChars(char[] newChars, int offset, int length);
    
    public void setInt(int value);
    
    public void setLong(long value);

    public void setString(String value);
    
    public void setDate(Date value);
    
    public void setDateTime(Date value);
    
    public boolean isNull();
    
    public void setNull();
    
    @Deprecated
    public long convertToLong();
    
    public long getLong();
    
    public int getInt();

    public String getString() throws UnsupportedEncodingException;
    
    public String getUnquotedString() throws UnsupportedEncodingException;

    public Date getDate() throws ParseException;
    
    public Date getDateTime() throws ParseException;

    public char[] getBytes();
    
    public void write(OutputStream out) throws IOException;

    public void reset();
    
    public int getLength();
    
    public String toString();
    
    public int hashCode();
    
    public boolean equals(Object obj);
    
}
