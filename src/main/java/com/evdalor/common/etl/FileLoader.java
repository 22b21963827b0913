/*
 * Declares a loader that is configured through its setters and loadConfig, then run by load with a
 * data file name and an error file name, returning an int count.
 */
package com.evdalor.common.etl;

import com.evdalor.firestorm.runtime.util.IDGenerator;

import javax.sql.DataSource;

import org.springframework.transaction.PlatformTransactionManager;

public interface FileLoader {
    
    public void setIdGenerator(IDGenerator idGenerator);
    
    public void setDataSource(DataSource dataSource);
    
    public void setMaxRecordCount(int maxRecordCount);
    
    public void setTxManager(PlatformTransactionManager txManager);
    
    public void loadConfig(String configFile) throws Exception;
    
    public int load(String dataFileName, String errorFileName) throws Exception;

}
