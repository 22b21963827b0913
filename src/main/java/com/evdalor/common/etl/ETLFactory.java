/*
 * Chooses the database-specific DumpWriter, DumpReader and Field class for the dialect held in one
 * static, process-wide setting. setDbms must be called with one of the five constants before any
 * method that reads that setting; until then the setting is -1 and those methods throw. Each
 * factory method tests the setting against the constants in turn and builds the matching class,
 * passing its arguments through. Any checked exception from that constructor, and the
 * unsupported-dialect case, is wrapped in a RuntimeException. The getReader(int) and
 * createField(int) overloads take the dialect as an argument and ignore the shared setting.
 */
package com.evdalor.common.etl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class ETLFactory {
    
    /**
     * Dialect codes accepted by setDbms and by the int-parameter overloads; any other value is
     * rejected.
     */
    public static final int MYSQL = 1;
    public static final int DB2 = 2;
    public static final int POSTGRESQL = 3;
    public static final int GENERIC = 4;
    public static final int SYBASE = 5;
    
    /**
     * Shared by every caller in the JVM; -1 matches no constant, so the setting-based factory
     * methods throw until setDbms has run.
     */
    private static int dbms = -1;
    
    /**
     * Validates before storing, so the field only ever holds -1 or one of the five codes; a
     * rejected value such as 0 throws and leaves the previous setting in place.
     */
    public static void setDbms(int dbms) {
        if ((dbms != MYSQL) && (dbms != DB2) && (dbms != POSTGRESQL) && (dbms != GENERIC) && (dbms != SYBASE)) {
            throw new RuntimeException("Invalid dbms. dbms: " + dbms);
        }
        ETLFactory.dbms = dbms;
    }
    
    /**
     * Creates a writer that truncates an existing dump file rather than appending to it.
     */
    public static DumpWriter getWriter(File dumpFile) {
        // Delegate
        return getWriter(dumpFile, false);
    }

    /**
     * With append true, output goes after the existing contents of dumpFile. Checked exceptions
     * from the writer constructor, such as a failure opening the file, surface as a
     * RuntimeException whose cause is the original exception.
     */
    public static DumpWriter getWriter(File dumpFile, boolean append)  {
        DumpWriter writer = null;
        try {
            if (dbms == MYSQL) {
                writer = new MySQLDumpWriter(dumpFile, append);
            }
            else if (dbms == DB2) {
                writer = new DB2DumpWriter(dumpFile, append);
            }
            else if (dbms == POSTGRESQL) {
                writer = new PostgreSQLDumpWriter(dumpFile, append);
            }
            else if (dbms == GENERIC) {
                writer = new GenericDumpWriter(dumpFile, append);
            }
            else if (dbms == SYBASE) {
                writer = new SybaseDumpWriter(dumpFile, append);
            }
            else {
                // Thrown inside the try only to be wrapped below, so callers see a
                // RuntimeException whose cause carries this message.
                throw new Exception("Unsupported DBMS. dbms: " + dbms);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        return writer;
    }
    
    /**
     * Wraps a caller-supplied stream instead of opening a file; the chosen writer then writes to
     * that stream.
     */
    public static DumpWriter getWriter(OutputStream out)  {
        DumpWriter writer = null;
        try {
            if (dbms == MYSQL) {
                writer = new MySQLDumpWriter(out);
            }
            else if (dbms == DB2) {
                writer = new DB2DumpWriter(out);
            }
            else if (dbms == POSTGRESQL) {
                writer = new PostgreSQLDumpWriter(out);
            }
            else if (dbms == GENERIC) {
                writer = new GenericDumpWriter(out);
            }
            else if (dbms == SYBASE) {
                writer = new SybaseDumpWriter(out);
            }
            else {
                throw new Exception("Unsupported DBMS. dbms: " + dbms);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        return writer;
    }

    /**
     * Builds a reader with no input source; for GenericDumpReader, readLine(Record) then throws
     * until input is given through readLine(String, Record).
     */
    public static DumpReader getReader()  {
        DumpReader reader = null;
        try {
            if (dbms == MYSQL) {
                reader = new MySQLDumpReader();
            }
            else if (dbms == DB2) {
                reader = new DB2DumpReader();
            }
            else if (dbms == POSTGRESQL) {
                reader = new PostgreSQLDumpReader();
            }
            else if (dbms == GENERIC) {
                reader = new GenericDumpReader();
            }
            else if (dbms == SYBASE) {
                reader = new SybaseDumpReader();
            }
            else {
                throw new Exception("Unsupported DBMS. dbms: " + dbms);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        return reader;
    }
    
    /**
     * Opens dumpFile with each reader's default character set; a missing or unreadable file
     * surfaces as a RuntimeException wrapping the constructor's exception.
     */
    public static DumpReader getReader(File dumpFile)  {
        DumpReader reader = null;
        try {
            if (dbms == MYSQL) {
                reader = new MySQLDumpReader(dumpFile);
            }
            else if (dbms == DB2) {
                reader = new DB2DumpReader(dumpFile);
            }
            else if (dbms == POSTGRESQL) {
                reader = new PostgreSQLDumpReader(dumpFile);
            }
            else if (dbms == GENERIC) {
                reader = new GenericDumpReader(dumpFile);
            }
            else if (dbms == SYBASE) {
                reader = new SybaseDumpReader(dumpFile);
            }
            else {
                throw new Exception("Unsupported DBMS. dbms: " + dbms);
            }
            return reader;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public static DumpReader getReader(InputStream in)  {
        DumpReader reader = null;
        try {
            if (dbms == MYSQL) {
                reader = new MySQLDumpReader(in);
            }
            else if (dbms == DB2) {
                reader = new DB2DumpReader(in);
            }
            else if (dbms == POSTGRESQL) {
                reader = new PostgreSQLDumpReader(in);
            }
            else if (dbms == GENERIC) {
                reader = new GenericDumpReader(in);
            }
            else if (dbms == SYBASE) {
                reader = new SybaseDumpReader(in);
            }
            else {
                throw new Exception("Unsupported DBMS. dbms: " + dbms);
            }
            return reader;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * The charSet name is passed to the reader constructor unchanged; for GenericDumpReader an
     * unknown name makes InputStreamReader throw, which arrives here wrapped in a
     * RuntimeException.
     */
    public static DumpReader getReader(File dumpFile, String charSet)  {
        DumpReader reader = null;
        try {
            if (dbms == MYSQL) {
                reader = new MySQLDumpReader(dumpFile, charSet);
            }
            else if (dbms == DB2) {
                reader = new DB2DumpReader(dumpFile, charSet);
            }
            else if (dbms == POSTGRESQL) {
                reader = new PostgreSQLDumpReader(dumpFile, charSet);
            }
            else if (dbms == GENERIC) {
                reader = new GenericDumpReader(dumpFile, charSet);
            }
            else if (dbms == SYBASE) {
                reader = new SybaseDumpReader(dumpFile, charSet);
            }
            else {
                throw new Exception("Unsupported DBMS. dbms: " + dbms);
            }
            return reader;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Same as the file variant, but decodes a caller-supplied stream.
     */
    public static DumpReader getReader(InputStream in, String charSet)  {
        DumpReader reader = null;
        try {
            if (dbms == MYSQL) {
                reader = new MySQLDumpReader(in, charSet);
            }
            else if (dbms == DB2) {
                reader = new DB2DumpReader(in, charSet);
            }
            else if (dbms == POSTGRESQL) {
                reader = new PostgreSQLDumpReader(in, charSet);
            }
            else if (dbms == GENERIC) {
                reader = new GenericDumpReader(in, charSet);
            }
            else if (dbms == SYBASE) {
                reader = new SybaseDumpReader(in, charSet);
            }
            else {
                throw new Exception("Unsupported DBMS. dbms: " + dbms);
            }
            return reader;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * The parameter shadows the static setting, so this works before setDbms is called and does
     * not change it; an unknown code such as 0 still throws.
     */
    public static DumpReader getReader(int dbms)  {
        DumpReader reader = null;
        try {
            if (dbms == MYSQL) {
                reader = new MySQLDumpReader();
            }
            else if (dbms == DB2) {
                reader = new DB2DumpReader();
            }
            else if (dbms == POSTGRESQL) {
                reader = new PostgreSQLDumpReader();
            }
            else if (dbms == GENERIC) {
                reader = new GenericDumpReader();
            }
            else if (dbms == SYBASE) {
                reader = new SybaseDumpReader();
            }
            else {
                throw new Exception("Unsupported DBMS. dbms: " + dbms);
            }
            return reader;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a field of the class matching the shared dialect setting; with the setting still -1
     * it throws.
     */
    public static Field createField()  {
        Field field = null;
        try {
            if (dbms == MYSQL) {
                field = new MySQLField();
            }
            else if (dbms == DB2) {
                field = new DB2Field();
            }
            else if (dbms == POSTGRESQL) {
                field = new PostgreSQLField();
            }
            else if (dbms == GENERIC) {
                field = new GenericField();
            }
            else if (dbms == SYBASE) {
                field = new SybaseField();
            }
            else {
                throw new Exception("Unsupported DBMS. dbms: " + dbms);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        return field;
    }

    /**
     * Like createField(), but the dialect comes from the argument, so the shared setting is
     * neither read nor required.
     */
    public static Field createField(int dbms)  {
        Field field = null;
        try {
            if (dbms == MYSQL) {
                field = new MySQLField();
            }
            else if (dbms == DB2) {
                field = new DB2Field();
            }
            else if (dbms == POSTGRESQL) {
                field = new PostgreSQLField();
            }
            else if (dbms == GENERIC) {
                field = new GenericField();
            }
            else if (dbms == SYBASE) {
                field = new SybaseField();
            }
            else {
                throw new Exception("Unsupported DBMS. dbms: " + dbms);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        return field;
    }

}
