/*
 * Declares what the membership code needs to know about a remote host. That covers its id, private
 * and public IP addresses, data and admin ports, name, roles, status, start and last-update times,
 * keyed objects and a connection handle. It also offers sending XML text or protobuf messages to
 * that host.
 */
package com.evdalor.common.membership;

import com.google.protobuf.Message;

import java.util.List;

/**
 * Represents a remote host in the membership framework
 */
public interface Member {

    /**
     * Four distinct int status codes, 1 through 4.
     */
    public static final int ACTIVESTATUS = 1;
    public static final int INACTIVESTATUS = 2;
    public static final int SUSPECTSTATUS = 3;
    public static final int DEADSTATUS = 4;
		
	
    void setId(String id);
	
    String getId();
	
    void setIPAddress(String ipAddress);
	
    String getIPAddress();
	
    void setPublicIPAddress(String publicIPAddress);
	
    String getPublicIPAddress();
	
    void setPort(int port);
	
    int getPort();
	
    void setAdminPort(int port);
	
    int getAdminPort();
	
    void setMemberName(String memberName);
	
    String getMemberName();
	
    void addRole(String role);
	
    void removeRole(String role);	
	
    boolean hasRole(String role);
	
    List<String> getRoleList();	
	
    void setStatus(int s);
	
    int getStatus();
	
    void setStartTime(long time);
	
    long getStartTime();
	
    void setLastUpdateTime(long time);	
	
    long getLastUpdateTime();
	
    long getUptime();
		
    void setObject(String key, Object o) ;
	
    void close() ;
	
    void setConnection(Object connection) ;
	
    Object getConnnection();
	
    Object getObject(String key);
	
    void writeXmlMessage(String xmlMessage) throws Exception;
	
    /**
     * Takes a protobuf Message from the Google library, not the messaging package's own Message
     * interface, together with a type code and a request id.
     */
    void writePBMessage(int messageTypeCode, int requestId, Message message) throws Exception;
	

}
