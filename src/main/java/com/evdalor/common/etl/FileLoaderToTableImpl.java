/*
 * Loads a delimited data file into a database table as an XML config describes. loadConfig must
 * run first: it reads the field names, the target columns and the field-to-column maps into lists
 * that load then uses for every record. load runs the pre-load SQL, reads the data file line by
 * line through DelimitedFileReader, binds each mapped field to the prepared insert by the column's
 * configured type, and commits in batches through the Spring transaction manager. A record that
 * fails to convert or insert is rolled back alone and written with its error to the error file,
 * while config errors end the whole load.
 */
package com.evdalor.common.etl;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.xml.XMLDocument;
import com.evdalor.common.xml.XMLDocumentFactory;
import com.evdalor.firestorm.runtime.util.IDGenerator;

import java.io.File;
import java.io.PrintWriter;
import java.net.URI;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.jdom.Element;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;

public class FileLoaderToTableImpl implements FileLoader {
    
    private static final Logger logger = LoggerFactory.getLogger(FileLoaderToTableImpl.class);
    
    static {
        // Runs once when the class is loaded, so the document loaded in loadConfig yields JDOM
        // Elements, which the casts there rely on.
        XMLDocumentFactory.setMode(XMLDocumentFactory.JDOM);
    }
    
    private IDGenerator idGenerator = null;
    
    private DataSource dataSource = null;

    /**
     * Zero means no limit; a positive value stops load once that many records have been counted,
     * failed ones included.
     */
    private int maxRecordCount = 0;
    /**
     * A progress line is logged each time the record count reaches a multiple of this, for example
     * at 1000, 2000 and 3000.
     */
    private int recordInfoCount = 1000;
    /**
     * An instance field that load never resets, so on a reused loader it keeps adding the failures
     * of every earlier call.
     */
    private int recordErrorCount = 0;
    
    private PlatformTransactionManager txManager = null;
    
    private XMLDocument configDoc = null;
    
    private List<String> fieldNameList = null;
    private List<String> columnNameList = null;
    private List<Element> columnElementList = null;
    
    private List<Element> fieldColumnMapElementList = null;
    
    /**
     * Opened by load on the error file and closed there on success; finalize closes it if load
     * ended early.
     */
    PrintWriter errorWriter = null;
    
    public void setIdGenerator(IDGenerator idGenerator) {
        this.idGenerator = idGenerator;
    }
    
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
    
    public void setMaxRecordCount(int maxRecordCount) {
        this.maxRecordCount = maxRecordCount;
    }
    
    public void setTxManager(PlatformTransactionManager txManager) {
        this.txManager = txManager;
    }
    
    /**
     * configFileName is parsed as a URI and turned into a File, so it has to be an absolute file:
     * URI. Each list keeps document order: a field's position in fieldNameList is its position in
     * a data record, and columnNameList and columnElementList stay parallel, so one index finds
     * both a column's name and its element with its type attribute.
     */
    public void loadConfig(String configFileName) throws Exception {
        URI configFileURI = new URI(configFileName);
        File configFile = new File(configFileURI);
        configDoc = XMLDocumentFactory.load(configFile);
        fieldNameList = new ArrayList<String>();
        List<?> elemList = this.configDoc.getElements("/file-loader-config/data-file/fields/field");
        for (Object elemObject : elemList) {
            Element elem = (Element) elemObject;
            fieldNameList.add(elem.getAttributeValue("name"));
        }
        columnNameList = new ArrayList<String>();
        columnElementList = new ArrayList<Element>();
        elemList = this.configDoc.getElements("/file-loader-config/target-table/columns/column");
        for (Object elemObject : elemList) {
            Element elem = (Element) elemObject;
            columnNameList.add(elem.getAttributeValue("name"));
            columnElementList.add(elem);
        }
        fieldColumnMapElementList = new ArrayList<Element>();
        // Each map element names one field and one column; their order fixes the order of the
        // insert statement's parameters.
        elemList = this.configDoc.getElements("/file-loader-config/load/field-column-maps/map");
        for (Object elemObject : elemList) {
            fieldColumnMapElementList.add((Element) elemObject);
        }
    }

    /**
     * Returns the number of records counted, failed inserts included but lines with the wrong
     * field count not. The connection is taken before the try, so the finally block closes it on
     * every path out of the try, including a failed pre-load command.
     */
    public int load(String dataFileName, String errorFileName) throws Exception {
        int recordCount = 0;
        int writeCount = 0;
        Connection conn = null;
        TransactionStatus txStatus = null;
        Statement loadSqlStatement = null;
        String preLoadSql = null;
        String delimiterString = null;
        char delimiter = 0;
        String tableName = null;
        String keyColumnName = null;
        boolean autoincrement = false;
        String autoincrementString = null;
        String insertSql = null;
        PreparedStatement insertStatement = null;
        String batchSizeString = null;
        int batchSize = 0;
        int batchCount = 0;
        int fieldCount = 0;
        long nextKey = 0L;
        int paramCount = 1;
        int fieldIndex = -1;
        int columnIndex = -1;
        Element columnElement = null;
        String quotedFieldsString = null;
        boolean quotedFields = false;
        String includesHeader = null;
        boolean skipHeader = false;
        Date dateValue = null;
        URI dataFileURI = null;
        File dataFile = null;
        URI errorFileURI = null;
        File errorFile = null;
        DelimitedFileReader reader = null;
        boolean result = false;
        Record record = null;
        Exception exception = null;
        String errorMessage = null;
        preLoadSql = this.configDoc.getString("/file-loader-config/load/pre-load-sql");
        logger.debug("load: preSql: " + preLoadSql);
        // One statement per command, each in its own transaction; String.split drops trailing
        // empty pieces, so a final semicolon adds no empty command.
        String[] preLoadSqlCommands = preLoadSql.split(";");
        conn = dataSource.getConnection();
        try {
            loadSqlStatement = conn.createStatement();
            for (String preLoadSqlCommand : preLoadSqlCommands) {
                logger.debug("load: executing preSqlCommand: " + preLoadSqlCommand);
                txStatus = txManager.getTransaction(null);
                try {
                    loadSqlStatement.executeUpdate(preLoadSqlCommand);
                    txManager.commit(txStatus);
                }
                catch (Exception e) {
                    exception = e;
                    txManager.rollback(txStatus);
                    // Cleared so the finally block does not roll back this already rolled-back
                    // transaction again; the rethrow ends the load.
                    txStatus = null;
                    throw exception;
                }
            }
            loadSqlStatement.close();
            delimiterString = this.configDoc.getString("/file-loader-config/data-file/@delimiter");
            logger.debug("init: delimiterString: " + delimiterString);
            // DelimitedFileReader takes a single char, so a delimiter such as "||" or an empty
            // attribute is rejected here.
            if (delimiterString.length() != 1) {
                throw new Exception("Only single char delimiters are supported.");
            }
            delimiter = delimiterString.charAt(0);
            quotedFieldsString = this.configDoc.getString("/file-loader-config/data-file/@quoted-fields");
            logger.debug("init: quotedFieldsString: " + quotedFieldsString);
            quotedFields = false;
            // Only the exact text "true" turns the flag on; "TRUE" or "yes" leave it false.
            if (quotedFieldsString.equals("true")) {
                quotedFields = true;
            }
            includesHeader = this.configDoc.getString("/file-loader-config/data-file/@includes-header");
            skipHeader = false;
            // Same rule; with "true" the first line is read and discarded before any record is
            // counted.
            if (includesHeader.equals("true")) {
                skipHeader = true;
            }
            tableName = this.configDoc.getString("/file-loader-config/target-table/@table-name");
            keyColumnName = this.configDoc.getString("/file-loader-config/target-table/@key-column-name");
            autoincrement = false;
            // Autoincrement is only considered when a key column is named; the key then comes from
            // idGenerator and is bound as parameter 1, so insert-sql must put the key column
            // first.
            if ((keyColumnName != null) && (!keyColumnName.equals(""))) {
                autoincrementString = this.configDoc.getString("/file-loader-config/target-table/@autoincrement");
                if ((autoincrementString != null) && (autoincrementString.equals("true"))) {
                    autoincrement = true;
                }
                else {
                    logger.warn("load: Not using autoincrement for key column.");
                }
            }
            insertSql = this.configDoc.getString("/file-loader-config/target-table/insert-sql");
            batchSizeString = this.configDoc.getString("/file-loader-config/load/@batch-size");
            // batch-size must parse as a non-zero integer, since it later divides batchCount in
            // batchCount % batchSize; a value of 0 there throws ArithmeticException.
            batchSize = Integer.parseInt(batchSizeString);
            logger.debug("load: tableName: " + tableName + " keyColumnName: " + keyColumnName + " autoincrement: " + autoincrement + " insertSql: " + insertSql);
            insertStatement = conn.prepareStatement(insertSql);
            dataFileURI = new URI(dataFileName);
            dataFile = new File(dataFileURI);
            if (!dataFile.exists()) {
                logger.error("load: dataFile does not exist. dataFileUriName: " + dataFileName);
                throw new Exception("load: dataFile does not exist. dataFileUriName: " + dataFileName);
            }
            errorFileURI = new URI(errorFileName);
            errorFile = new File(errorFileURI);
            // PrintWriter creates the error file or truncates an existing one, so each load starts
            // a fresh error file.
            errorWriter = new PrintWriter(errorFile);
            reader = new DelimitedFileReader(dataFile, delimiter, quotedFields);
            result = false;
            record = new Record();
            if (skipHeader) {
                result = reader.readLine(record);
                logger.debug("load: Skipping header. header: " + record.toString());
            }
            // Every data line must have exactly as many fields as the config declares.
            fieldCount = this.fieldNameList.size();
            batchCount = 0;
            txStatus = null;
            while (reader.readLine(record)) {
                // Checked after a line has been read, so with maxRecordCount 500 the 501st line is
                // read but not loaded.
                if ((maxRecordCount != 0) && (recordCount >= maxRecordCount)) {
                    logger.info("Reached maximum number of records. maxRecordCount: " + maxRecordCount);
                    break;
                }
                // Such lines go to the error file but count neither as records nor as errors, so
                // they do not move toward the maxRecordCount limit.
                if (fieldCount != record.getFieldCount()) {
                    errorWriter.println("Incorrect field count. fieldCount: " + fieldCount + " record.getFieldCount: " + record.getFieldCount());
                    errorWriter.println(record);
                }
                else {
                    // Opens a new transaction every batchSize successful inserts, committing the
                    // previous one first. With batchSize 3, inserts 1 to 3 share a transaction;
                    // when the fourth record arrives batchCount is 3, so those three are committed
                    // and a new transaction begins. Failed records do not advance batchCount.
                    if (batchCount % batchSize == 0) {
                        if (txStatus != null) {
                            txManager.commit(txStatus);
                        }
                        txStatus = txManager.getTransaction(null);
                        batchCount = 0;
                    }
                    // Parameters are numbered from 1; with autoincrement the key takes 1 and the
                    // mapped fields start at 2, so two maps fill parameters 2 and 3.
                    paramCount = 1;
                    if (autoincrement) {
                        nextKey = idGenerator.getNextId(tableName);
                        insertStatement.setInt(1, (int)nextKey);
                        paramCount++;
                    }
                    // a record that fails is undone alone: the earlier records of the batch stay
                    Object savepoint = txStatus.createSavepoint();
                    try
                    {
                        fieldIndex = -1;
                        columnIndex = -1;
                        // Names are looked up by indexOf for each record; a column name missing
                        // from the config gives index -1, and get(-1) throws
                        // IndexOutOfBoundsException, which is not caught below and ends the load.
                        for (Element fieldColumnMapElement : this.fieldColumnMapElementList) {
                            fieldIndex = this.fieldNameList.indexOf(fieldColumnMapElement.getAttributeValue("field-name"));
                            columnIndex = this.columnNameList.indexOf(fieldColumnMapElement.getAttributeValue("column-name"));
                            logger.trace("load: fieldIndex: " + fieldIndex + " fieldName: " + fieldColumnMapElement.getAttributeValue("field-name") + " columnIndex: " + columnIndex + " columnName: " + fieldColumnMapElement.getAttributeValue("column-name"));
                            columnElement = this.columnElementList.get(columnIndex);
                            if (columnElement.getAttributeValue("type").equals("string"))
                            {
                                // An empty string is bound as SQL NULL rather than as an empty
                                // string.
                                if ((record.getField(fieldIndex).getString() == null) || (record.getField(fieldIndex).getString().equals(""))) {
                                    insertStatement.setString(paramCount, null);
                                }
                                else {
                                    insertStatement.setString(paramCount, record.getField(fieldIndex).getString());
                                }
                            }
                            else if (columnElement.getAttributeValue("type").equals("date"))
                            {
                                // The parsed date is copied into a java.sql.Date by its
                                // millisecond value, which setDate needs; a ParseException fails
                                // only this record.
                                dateValue = new Date(record.getField(fieldIndex).getDate().getTime());
                                insertStatement.setDate(paramCount, dateValue);
                            }
                            else if (columnElement.getAttributeValue("type").equals("int"))
                            {
                                // A non-numeric value throws NumberFormatException, which fails
                                // only this record.
                                insertStatement.setInt(paramCount, Integer.parseInt(record.getField(fieldIndex).getString()));
                            }
                            else
                            {
                                // This plain Exception is not one of the caught types, so an
                                // unknown type aborts the whole load and the finally block rolls
                                // back the open transaction.
                                throw new Exception("An unsupported type was found in the config. type: " + columnElement.getAttributeValue("type"));
                            }
                            paramCount++;
                        }
                        result = insertStatement.execute();
                    }
                    catch (SQLException | NumberFormatException | ParseException sqle)
                    {
                        // Only the three listed exception types are handled per record; the record
                        // is undone back to its savepoint and logged with its zero-based record
                        // number.
                        txStatus.rollbackToSavepoint(savepoint);
                        errorMessage = sqle.getMessage();
                        errorWriter.println("Record failed: recordNo: " + recordCount + " error: " + errorMessage);
                        errorWriter.println(record);
                        errorWriter.flush();
                        recordErrorCount += 1;
                        // Failed records still count toward the returned total and the
                        // maxRecordCount limit, but not toward batchCount or writeCount.
                        recordCount++;
                        continue;
                    }
                    batchCount++;
                    recordCount++;
                    writeCount++;
                    if (recordCount % recordInfoCount == 0) {
                        logger.info("load: Record count: " + recordCount + " Write count: " + writeCount + " Error count: " + recordErrorCount);
                    }
                }
            }
            // Commits the final, possibly partial batch; once committed, isCompleted is true, so
            // the finally block leaves it alone.
            if (txStatus != null) {
                txManager.commit(txStatus);
            }
            insertStatement.close();
            errorWriter.flush();
            errorWriter.close();
            logger.info("load: Processing complete. Record count: " + recordCount + " Write count: " + writeCount + " Error count: " + recordErrorCount);
            return recordCount;
        }
        finally {
            // on a failure the open transaction is rolled back; the reader and connection are always closed
            if ((txStatus != null) && (!txStatus.isCompleted())) {
                txManager.rollback(txStatus);
            }
            if (reader != null) {
                reader.close();
            }
            conn.close();
        }
    }
    
    @Override
    public void finalize() {
        try {
            errorWriter.flush();
            errorWriter.close();
        }
        catch (Exception e) {
        	// ignore
        }
    }
    
}
