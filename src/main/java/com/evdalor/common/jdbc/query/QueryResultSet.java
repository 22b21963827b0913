package com.evdalor.common.jdbc.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a query result as plain strings. columnCount is set on its own and is never derived from
 * columnNameList, so callers must keep the two in step.
 */
public class QueryResultSet {

    protected List<String> columnNameList = new ArrayList<String>(); // each string is a column name
    protected List<String[]> resultRowList = new ArrayList<String[]>(); // each row is represented by a string array - each array position is one "cell" in the table
    protected int columnCount = 0;

    public List<String> getColumnNameList () {
        return columnNameList;
    }

    public List<String[]> getResultRowList () {
        return resultRowList;
    }

    public int getColumnCount () {
        return columnCount;
    }

    public void setColumnNameList (List<String> columnNameList) {
        this.columnNameList = columnNameList;
    }

    public void setColumnCount (int columnCount) {
        this.columnCount = columnCount;
    }

    public void setResultRowList (List<String[]> resultRowList) {
        this.resultRowList = resultRowList;
    }

}
