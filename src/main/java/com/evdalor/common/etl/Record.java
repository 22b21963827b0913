package com.evdalor.common.etl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** 
 * The Record class is the 'compressed row' implementation. Rows are not just iterated over blocks of data.
 * Instead this class handles operations like reset and set so that rows which are being processed can be
 * held in memory efficiently and with relatively simple methods call.
 */
public class Record 
{	
    private final List<Field> fieldList = new ArrayList<Field>();			// Note: because of field reuse we can't keep track of actual field count!
  
    public void set (final int fieldIndex, final char[] buffer, int length)
    {
        // An index past the end creates the field, padding any gap with new fields first.
        getField(fieldIndex, true).setChars(buffer, 0, length);   
    }
  
    public Field getField (final int index)
    {
        return getField(index, true);
    }
    
    /**
     * With createIfNotExist false, an index past the end throws IndexOutOfBoundsException from the
     * list.
     */
    public Field getField (final int fieldIndex, final boolean createIfNotExist)
    {
        Field field = null;
        while(createIfNotExist && fieldIndex >= fieldList.size()){	// Pads any gap with new fields; the last one created is the requested field.
            fieldList.add(field = ETLFactory.createField());
        }
        if (field == null) {
            field = fieldList.get(fieldIndex);
        }
        return field;
    }

    /** Set a column to a previously constructed Field.
     * 
     * @param fieldIndex The column to set
     * @param ref The field to set.
     */
    public void setField(final int fieldIndex, final Field ref){
    	// Pads with new fields until the slot exists, then replaces it. The padding fields stay as
    	// created.
    	while(fieldIndex >= fieldList.size()){
    		fieldList.add(ETLFactory.createField());
    	}
    	fieldList.set(fieldIndex, ref);
    }
    
    public void write (final OutputStream os) throws IOException
	{
		boolean first = true;
		// Writes every field in the list, including ones not set since the last reset. After a
		// three-column line, a two-column line is still written with three columns, the last
		// holding its reset value.
		for (final Field field : fieldList) {
			if (!first)
				os.write ('\t');
			first = false;
			field.write (os);
		}
		os.write ('\n');
	}
  
    public void reset()
    {
        for (final Field field : fieldList) {
            // Fields are reset in place, not removed, so getFieldCount never goes down.
            field.reset();
        }
    }
  
    public int getFieldCount() 
    {
        return fieldList.size();
    }
      
    public int getLength()
    {
        // Counts chars only, without tab separators or the newline.
        int ret = 0;
        for (final Field field : fieldList) {
            ret += field.getLength();
        }
        return ret;
    }
  
    public String toString()
    {
       try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream ();
            write (bos);
            bos.close();
            return bos.toString();
        } catch(IOException e){
            throw new RuntimeException ("IOException", e);
        }
    }
    
    public void dumpToFile (final File file) throws IOException
    {
    	StringBuilder b = new StringBuilder ();
    	int col = 0;
    	FileWriter w = new FileWriter(file);
    	for (Field f : fieldList) {
    		char[] data = f.getBytes();
    		for (int i=0; i<f.getLength(); ++i) {
    			// Each char becomes its unpadded hex code, e.g. 'A' gives 41 and a tab gives 9.
    			// Codes are separated by spaces, 32 to a line.
    			b.append (Integer.toHexString(data[i]));
    		    if (++col == 32) {
    		    	w.write (b.toString());
    		    	w.write ('\n');
    		    	b.setLength (0);
    		    	col = 0;
    		    } else
    		    	b.append (' ');
    		}
    	}
    	w.write (b.toString());
    	w.write ('\n');
    	w.close();
    }
}
