package com.evdalor.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A general purpose SymbolTable class for storing key value pairings
 * and subsequently retrieval.  Though the main focus for this class is for
 * symbol table like objects, it can be used in a more general fashion.
 */
public class SymbolTable implements Serializable, Cloneable
{
  /**
   * Strings and lists share one key space. The typed getters cast, so reading a key with the wrong
   * getter throws ClassCastException.
   */
  protected HashMap<String, Object> symbolMap = null;
  protected SymbolTable parentSymbolTable = null;
  protected boolean readOnly = false;
  /**
   * Static, so every SymbolTable shares it. It starts at -1 so that the outermost dump has no
   * indent.
   */
  static int dumpNestCount = -1;

  /**
   * Constructor
   */
  public SymbolTable()
  {
    // readOnly is still false here, so the checkWritable() inside reset() cannot fail.
    reset();
  }

  /**
   * Sets the read only flag for this symbol table.  When in read-only mode,
   * no changes may be made to this symbol table.  Certain operations, such as
   * reset(), setParentSymbolTable(), putString(), addStringList(), addIntegerList(),
   * addStringToList(), addSymbolTableToList(), setList(), or removeList() can not be
   * used when in read-only mode.  Attempts to use these
   * methods when in read-only mode will result in a IllegalStateException.
   */
  public synchronized void setReadOnly(boolean readOnly)
  {
    // This method has no write check, so a read-only table can be made writable again. The flag
    // guards only this table's own methods: lists it handed out and the entries view can still be
    // changed.
    this.readOnly = readOnly;
  }

  /**
   * Checks to see if this symbol table is writable.  This is simply checking
   * to see if the readOnly flag has is set or not.  If the readOnly flag is
   * set, then the symbol table is considered read-only and must not attempt
   * to be changed.  If it does, an IllegalStateException will be thrown.
   */
  public synchronized void checkWritable()
  {
    if (readOnly)
      throw new IllegalStateException("Attempt to write to read-only SymbolTable");
  }

  /**
   * Reset the symbol table, by cleaning out the HashMap.  Note that this
   * will not clean out the parent symbol table.
   */
  public synchronized void reset()
  {
    checkWritable();
    symbolMap = new HashMap<String, Object>();
  }


  /**
   * Set the parent symbol table for this SymbolTable. Usually the parent
   * will be a collection of symbols that are common to the child symbol
   * table.  For instance, the parent symbol table might include system-wide
   * or system-environment specific symbols.  The child symbol table, would
   * be init specific symbols, such as those that have been specified to be
   * overriden from the init or user configuration file(s).  A SymbolTable
   * can have only one parent symbol table.
   *
   * @param parentSymbolTable the parent SymbolTable of this SymbolTable.
   */
  public synchronized void setParentSymbolTable(SymbolTable parentSymbolTable)
  {
    checkWritable();
    this.parentSymbolTable = parentSymbolTable;
  }

  /**
   * Returns the parent symbol table of this symbol table.  If no parent
   * symbol table is set, then, null is returned.
   */
  public synchronized SymbolTable getParentSymbolTable()
  {
    return parentSymbolTable;
  }


  /**
   * Stores a string in the symbol table.
   *
   * @param key    the name or key of the thing to store
   * @param value  the value that will be stored
   */
  public synchronized void putString(String key, String value)
  {
    checkWritable();
    symbolMap.put(key, value);
  }

  /**
   * Retrieves a value that was stored via the putString method.
   *
   * @param key  the name or key of the string to retrieve
   *
   * @return  the value of key, else its value in the parent symbol table.
   * null is returned if it cannot be found.
   */
  public synchronized String getString(String key)
  {
    // The cast throws ClassCastException if the key holds a list. A key that is missing here, or
    // stored with a null value, is looked up through the parent chain.
    String value = (String) symbolMap.get(key);
    if (value == null && parentSymbolTable != null)
    {
      value = parentSymbolTable.getString(key);   // inherited from the parent
    }
    return value;
  }

  /**
   * Add a new string list and return that StringList. If the list already exists, then
   * the list is returned.
   *
   * @param key the name or key of the string list
   */
  public synchronized List<String> addStringList(String key)
  {
    checkWritable();
    List list = null;

    // Looks only in this table, so a list under the same key in the parent is not reused.
    list = (List) getList(key);

    // An existing list is returned whatever its element type, because string and integer lists
    // share one key space.
    if (list == null)
    {
      list = new ArrayList();
      symbolMap.put(key, list);
    }
    return list;
  }

  /**
   * Add a new Integer list and return that IntegerList. If the list already exists, then
   * the list is returned
   *
   * @param key the names or key of the string list
   */
  public synchronized List<Integer> addIntegerList(String key)
  {
    checkWritable();
    List list = null;

    list = (List) getList(key);

    // As in addStringList, an existing list under key is returned whatever it holds.
    if (list == null)
    {
      list = new ArrayList();
      symbolMap.put(key, list);
    }
    return list;
  }


  /**
   * Add a string to a list. If the list already exists, then the object is added to the list.
   * If the list does not already exist, then a new list is created and the object is added.
   *
   * @param key the name or key of the string list
   * @param val the object to add to the list
   */
  public synchronized void addStringToList(String key, String val)
  {
    checkWritable();
    List<String> list = null;

    // An existing value under key must be a List, or the cast throws ClassCastException.
    if (symbolMap.containsKey(key)) // if list already exists
    {
      list = (List) symbolMap.get(key);  // type cast the object as a list
      list.add(val);        // add to the list
    }
    else  // list does not exist, so create new one
    {
      list = new ArrayList();  // create new list
      list.add(val);         // add to the list
      symbolMap.put(key, list);    // add list to main hashmap
    }
  }


  /**
   * Add a new symbol table to a list. If the list already exists, then
   * a symbol table is created, added to existing list, and then returned.
   * If the list does not already exist, then a new list is created, a symbol table
   * is created, the symbol table is added to list, and then returned.
   *
   * @param key the name or key of the object to add to the list
   */
  public synchronized SymbolTable addSymbolTableToList(String key)
  {
    checkWritable();
    List<SymbolTable> list = null;
    SymbolTable lSymbolTable;

    // The new table has no parent of its own.
    lSymbolTable = new SymbolTable();  // create new symbol table

    if (symbolMap.containsKey(key)) // if list already exists
    {
      list = (List) symbolMap.get(key);
      list.add(lSymbolTable);
    }
    else
    {
      list = new ArrayList();
      list.add(lSymbolTable);
      symbolMap.put(key, list);
    }
    return lSymbolTable;
  }


  /**
   * Returns the list associated with the key
   *
   * NOTE: possible downcast exception if used by the caller.
   *
   * @param key   the name or key of the list
   * @return the list or null
   */
  public synchronized List<Object> getList(String key)
  {
    List<Object> list = null;

    // Local lookup only; lists are never inherited from the parent.
    list = (List) symbolMap.get(key);

    return list;
  }

  /**
   * Set the list on a specified key
   *
   * @param key   the name or key of the object
   * @param list  the value that will be stored
   */
  public synchronized void setList(String key, List<Object> list)
  {
    checkWritable();
    symbolMap.put(key, list);
  }

  /**
   * Retrieves a values that were stored via the addStringList method.
   *
   * @param   key  the name or key of the string list
   * @return  the string list or null if cannot be found
   *
   * @see  addStringList
   */
  public synchronized List<String> getStringList(String key)
  {
    return (List) symbolMap.get(key);
  }
  
  /**
   * Retrieves a values that were stored via the addIntegerList method.
   *
   * @param   key  the name or key of the Integer list
   * @return  the Integer list or null if cannot be found
   *
   * @see  addIntegerList
   */
  public synchronized List<Integer> getIntegerList(String key)
  {
    return (List) symbolMap.get(key);
  }

  /**
   * Gets the list of symbol tables stored for a certain key.
   * This is used in conjunction with addSymbolTableToList().
   *
   * @param key the key of the table list to retrieve.
   * @return the list of symbol tables or null if it can't be found.
   *
   * @see addSymbolTableToList(String)
   */
  public synchronized List<SymbolTable> getSymbolTableList(String key)
  {
    List<SymbolTable> list = null;

    list = (List) symbolMap.get(key);

    return list;
  }

  /**
   * This method returns the symbol table found in a list at the
   * specified list key at the specified index.
   *
   * @param key  name of list
   * @param index  index into list
   * @return a SymbolTable within the list, or null if not found
   */
  public synchronized SymbolTable getSymbolTableFromList(String key, int index)
  {
    List<SymbolTable> list = null;

    list = (List) symbolMap.get(key);

    if (list == null)
    {
      return null;        // list does not exist
    }

    // Any index outside 0..size-1 gives null rather than an exception.
    if ((index < 0) || (index > list.size() - 1))
    {
      return null;        // index is out of bounds
    }

    return (list.get(index));   // return the symbol table in list
  }

  /**
   * This method returns the String found in a list at the
   * specified list key at the specified index.
   *
   * @param key  name of list
   * @param index  index into list
   * @return a string associated with the list, or null if not found
   */
  public synchronized String getStringFromList(String key, int index)
  {
    List<String> list = null;

    list = (List) symbolMap.get(key);

    if (list == null)
    {
      return null;        // list does not exist
    }

    if ((index < 0) || (index > list.size() - 1))
    {
      return null;        // index is out of bounds
    }

    return (list.get(index));   // return the string in list
  }

  /**
   * This method returns a count of elements in a given list. If the list can't
   * be found in the symbol table, then it returns a value of minus one (-1).
   *
   * @param key the key of the list.
   * @return the number of elements in the list, or minus one (-1) if the
   *         list key isn't found.
   */
  public synchronized int getListSize(String key)
  {
    List<Object> list = null;

    list = (List) symbolMap.get(key);

    if (list == null)
    {
      // -1 tells a missing list apart from an empty one, which gives 0.
      return -1;        // list does not exist
    }
    else
    {
      return list.size();
    }
  }

  /**
   * Removes the list associated with the key.  If the list exists, then it is
   * returned and removed from the SymbolTable.  If it is not found, then null is returned.
   *
   * @param key   the name or key of the list
   *
   * @return the list that was found with the key of null if not found
   */
  public synchronized List<Object> removeList(String key)
  {
    checkWritable();
    List<Object> list = null;

    list = (List) symbolMap.get(key);

    // A key that holds a null value also gives null and stays in the map.
    if (list == null)
      return null;

    symbolMap.remove(key);  // remove the list from the table

    return list;
  }


  /**
   * Gets a collection of the SymbolTable's entries that contain
   * the label and values.  This is just the direct entries of this
   * symbol table, and does not include entries in the parent symbol
   * table.  Modifying the collection directly will modify the symbol table.
   * <p/>
   * Each entry is a map entry which consists of the label and value of
   * a symbol.  To acces this information, you will have to do some iteration convolution
   * to get what you want.  So, you will have to cycle through the items in the
   * list, and downcast each item to a Map.Entry object.
   * <p/>
   * example:
   * <pre>
   * Collection entriesColl = symbolTable.getEntries();
   * Iterator entryIter = entriesColl.iterator();
   * while (entryIter.hasNext())
   * {
   *   entry = (Map.Entry) entryIter.next();
   *
   *   key = (String) entry.getKey();
   *   value = entry.getValue();
   * }
   * </pre>
   *
   * @return  collection of Map.Entry objects that point to the symbol table
   *          and can be modified directly, which will in turn modify the map itself.
   */
  public synchronized Collection getEntries()
  {
    // Live view of the map. Changes made through it skip checkWritable(), so they succeed even on
    // a read-only table.
    Collection entriesColl = symbolMap.entrySet();
    return entriesColl;
  }


  /**
   * Returns a String representation of the symbol table.
   *
   * @return  a string representation of this SymbolTable
   */
  @Override
  public synchronized String toString()
  {
    String dumpString = null;

    dumpString = dumpSymbolTable(this);
    return dumpString;
  }

  /**
   * Does a recursive dump of a symbol table.  It will recursively cycle through
   * nested symbol tables, and append their data to the existing dump string.
   *
   * @param symbolTable  SymbolTable to dump
   *
   * @return a string representing the symbol table's key values
   */
  private synchronized String dumpSymbolTable(SymbolTable symbolTable)
  {
    // A list prints through its own toString(). That calls toString() on any nested SymbolTable,
    // which re-enters here with the count one higher, so each nesting level indents two more
    // spaces.
    dumpNestCount++; // used for indenting recursive calls

    StringBuffer dumpBuffer = new StringBuffer();
    String key = null;
    Object value = null;
    Map.Entry entry = null;
    String indent = "";
    int i;

    for (i = 0; i < dumpNestCount; i++)  // build indent string
    {
      indent += "  ";
    }

    Collection entriesColl = getEntries();
    Iterator<Map.Entry> entryIter = entriesColl.iterator();
    dumpBuffer.append("\n");

    while (entryIter.hasNext())
    {
      // for all the entries, dump them to the buffer

      entry = entryIter.next();

      key = (String) entry.getKey();
      dumpBuffer.append(indent + key);
      dumpBuffer.append(": ");
      value = entry.getValue();

      dumpBuffer.append((value == null) ? "null" : value.toString());
      dumpBuffer.append("\n");
    }

    dumpNestCount--; // used for indenting recursive calls
    return dumpBuffer.toString();
  }

  @SuppressWarnings("unchecked")
  @Override
  public synchronized Object clone() throws CloneNotSupportedException
  {
    SymbolTable ret = new SymbolTable();
    synchronized (this)
    {
      // Shallow copy. The map is new, but lists and nested tables are shared with the original,
      // and the copy has no parent and is writable.
      ret.symbolMap = (HashMap) symbolMap.clone();
    }

    return ret;
  }
}
