package com.evdalor.common.util;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The TextOutputFormatter class is for producing output to text that line up
 * in fixed length columns.  This comes in handy for producing tables, such as
 * status output on the command line, or in a text log file.  To use this class,
 * you add fields to it, and then as you prepare each line, you can output the
 * formatted line all lined up pretty.
 */

public class TextOutputFormatter
{
  private final static Logger logger = LoggerFactory.getLogger(TextOutputFormatter.class);
  private final List<Field> fieldList = new ArrayList<Field>();
  private final Map<String, Field> fieldMap = new HashMap<String, Field>();
  /**
   * Only printSectionLine() uses lineWidth. It does not limit label or data lines.
   */
  private int lineWidth = 80;
  private int spacing = 2;
  private static char SECTIONCHAR = '-';
  private static char SPACE = ' ';

  // --------------------------------------------------------------- PUBLIC METHODS

  /**
   * Sets the line width for using the printSectionLine() method.
   *
   * @param lineWidth the line length
   */
  public void setLineWidth(int lineWidth)
  {
    this.lineWidth = lineWidth;
  }


  /**
   * Set the number of spaces between each column.  The value is stored
   * but not applied when printing.
   *
   */
  public void setSpacing(int spacing)
  {
    this.spacing = spacing;
  }



  /**
   * Adds a field to this TextOutputFormatter.  When printing the report, you
   * want to make sure that you have populated the fields in same order that
   * they are added with this method.  Here the width is the width of this
   * field.
   *
   */
  public void addField(String label, int width)
  {
    Field field = new Field(label, width);
    fieldList.add(field);      // add the field to the list
    // Adding a label twice keeps both columns in the list. The map then points only at the later
    // column, so setFieldValue(label, ...) reaches only that one.
    fieldMap.put(label, field);  // add the field to the map
  }

  /**
   * Returns the number of text fields in report formatter.
   */
  public int getFieldCount()
  {
    return fieldList.size();
  }


  /**
   * Prints the field labels as a single line, each padded or trimmed
   * to the width of its field.
   *
   * @param out the print stream to output to
   */
  public void printLabelLine(PrintStream out)
  {
    Field field;

    for (Iterator<Field> iter = fieldList.iterator(); iter.hasNext(); )
    {
      field = iter.next();
      // Columns are printed back to back with nothing between them, so each width must include any
      // gap wanted.
      out.print(field.getFixedLengthLabel());
    }
    out.println();
  }


  /**
   * Sets the value of the text field in the line buffer at the
   * specified field index.  The field index corresponds with
   * the order in which the fields are added with addField().
   * For instance, the first field, will have an index of zero (0).
   * The second field would have an index of 1, and so on.
   *
   * @param index the field number (corresponds with the order they are added)
   * @param value the value to set the field to
   */
  public void setFieldValue(int index, String value)
    throws Exception
  {
    Field field;

    // null is stored as "", which prints as a blank column.
    if (value == null)
      value = "";
    // The index is zero-based in addField order. An index out of range throws
    // IndexOutOfBoundsException.
    field = fieldList.get(index);  // get field at index
    field.setValue(value);
  }

  public void setFieldValue(String label, String value)
    throws Exception
  {
    if (value == null)
      value = "";

    Field field = fieldMap.get(label);
    if (field == null)
      throw new Exception("The field was not found.");
    field.setValue(value);
  }


  /**
   * Prints the data line to the specified stream.  The line will be terminated
   * with a newline.  Values longer than their field length are truncated.
   *
   * @param out  the PrintStream to output to
   */
  public void printDataLine(PrintStream out)
    throws Exception
  {
    Field field;

    for (Iterator<Field> iter = fieldList.iterator(); iter.hasNext(); )
    {
      field = iter.next();
      // Values stay set after printing, so a column not set for the next line repeats its old
      // value.
      out.print(field.getFixedLengthValue());
    }
    out.println();
  }


  /**
   * Prints a single line spanning the report width for a divider
   * for separating sections of the report.
   *
   * @param out the print stream to output to
   */
  public void printSectionLine(PrintStream out)
  {
    for (int i = 0; i < this.lineWidth; i++)
      out.print(SECTIONCHAR);
    out.println();
  }


  // --------------------------------------------------------------- INNER CLASSES

  /**
   * Inner class represents a field in the text report.
   * Each field has a label, or column header, associated with it,
   * and a value.
   */
  @SuppressWarnings("unused")
  private class Field
  {
    String label = null;
    int width = 0;
    String value = "";


    /**
     * Constructor
     */
    public Field(String label, int width)
    {
      this.label = label;
      this.width = width;
    }


    public String getLabel()
    {
      return this.label;
    }

    public void setLabel(String label)
    {
      this.label = label;
    }

    public int getWidth()
    {
      return this.width;
    }

    public void setWidth(int width)
    {
      this.width = width;
    }

    public void setValue(String value)
    {
      this.value = value;
    }

    public String getValue()
    {
      return this.value;
    }

    /**
     * Pads or cuts to exactly width characters. With width 5, "ab" gives "ab   " and "abcdefg"
     * gives "abcde".
     */
    public String getFixedLengthValue()
    {
      if (value.length() > width)
        return value.substring(0, width);
      else
      {
        StringBuffer sb = new StringBuffer();
        sb.append(value);
        int padCount = width - value.length();
        for (int i = 0; i < padCount; i++)
          sb.append(SPACE);
        return sb.toString();
      }
    }

    /**
     * @return The label, padded or trimmed
     */
    public String getFixedLengthLabel()
    {
      // Same rule as getFixedLengthValue, applied to the label.
      if ( label.length() > width )
        return label.substring(0, width);
      else
      {
        StringBuffer sb = new StringBuffer();
        sb.append(label);
        int padCount = width - label.length();
        for (int i = 0; i < padCount; i++)
          sb.append(SPACE);
        return sb.toString();
      }
    }
  }
}
