/*
 * Client for a name server, reached over xSocket blocking connections that carry protobuf
 * messages. init asks the server's public address, on a short-lived connection, for its private
 * address. getNameserverConnection then opens and authenticates one connection to that private
 * address and keeps reusing it while it stays open. register and lookup retry their synchronized
 * worker methods up to maxAttempt times, each attempt fetching the shared connection again, and
 * lookup keeps each result for 5000 ms. Topics travel as "domain|topic" strings in both
 * directions.
 */
package com.evdalor.common.server.nameserver;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.messaging.Member;
import com.evdalor.common.messaging.MemberUtil;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.AuthMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.InfoMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.LookupServerMemberRequestMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.MechanismType;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.ServerMemberInfoListMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.ServerMemberInfoMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.ServerMemberLookupMethod;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.ServerMemberRegistrationMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.ServerMemberStatus;
import com.evdalor.common.server.service.ResultMessageProtos.ErrorResult;
import com.evdalor.common.server.service.ResultMessageProtos.SuccessResult;
import com.evdalor.common.server.util.MessageUtil;
import com.google.protobuf.Message;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xsocket.connection.BlockingConnection;
import org.xsocket.connection.IBlockingConnection;

public class NameServerClient
{
    private final static Logger logger = LoggerFactory.getLogger(NameServerClient.class);

    /**
     * Lookup results keyed by "domain|topic". They are guarded by this map's own monitor, not by
     * the instance lock held by _register and _lookup, so a cache hit never waits behind a
     * name-server round trip.
     */
    private final Map<String,CachedLookupResult> cache = new HashMap<String,CachedLookupResult>();
    
	String clientPrivateIP;
    int clientPort;
    String clientPublicIP;
    /**
     * Set by the constructor; init fails while it is null.
     */
    String nameserverPublicIP = null;
    /**
     * Stays null until init runs, which getNameserverConnection triggers on first use.
     */
    String nameserverPrivateIpAddress = null;
    /**
     * The same port is used for both the public and the private address.
     */
    int nameserverPort = 0;
    /**
     * The single authenticated connection. It is read and replaced only in
     * getNameserverConnection, which runs only from the synchronized worker methods.
     */
    IBlockingConnection nameserverConnection = null;
    /**
     * Tries per register or lookup call; with 0 or less no attempt runs and the call throws a
     * RuntimeException whose cause is null.
     */
    int maxAttempt = 2;

    class CachedLookupResult {
        /**
         * Creation time; lookup serves the entry while fewer than 5000 ms have passed since it.
         */
        long timestamp = System.currentTimeMillis();
        List<Member> memberList;
        CachedLookupResult(List<Member> memberList) { this.memberList = memberList; }
        public long getTimestamp() { return timestamp; }
        public List<Member> getMemberList() { return memberList; }
    }
    
    /**
     * Only stores the addresses; no network traffic happens until init or the first register or
     * lookup.
     */
    public NameServerClient(String clientPublicIP, String clientPrivateIP, int clientPort, String nameServerPublicIP, int nameserverPort)
	{
    	this.clientPublicIP = clientPublicIP;
    	this.clientPrivateIP = clientPrivateIP;
    	this.clientPort = clientPort;
    	nameserverPublicIP = nameServerPublicIP;
    	this.nameserverPort = nameserverPort;
    	logger.debug("NameServerClient(nameserverPublicIpAddress=" + nameserverPublicIP + ", nameserverPort=" + nameserverPort);
	}
    
    public int getMaxAttempt() {
		return maxAttempt;
	}

	public void setMaxAttempt(int maxAttempt) {
		this.maxAttempt = maxAttempt;
	}
	
	
	/**
	 * Fails at once without a public address; otherwise it blocks on a round trip to the name
	 * server, and any failure there surfaces as a RuntimeException.
	 */
	public void init() throws Exception {
		logger.debug("init()");
		if (nameserverPublicIP == null) {
			throw new Exception("The nameserverPublicIpAddress is required.");
		}
		nameserverPrivateIpAddress = getNameserverPrivateIpAddress();
	}

	
    public void register(Member m, String memberName)
	{
		logger.debug("register(" + m + ")");
    	Throwable th = null;
    	// With the default maxAttempt of 2, a first failure is logged as attempt 1 and retried; if
    	// attempt 2 fails too, its error becomes the cause of the thrown RuntimeException.
    	for ( int i=1; i<=maxAttempt; i++ ) { 
			try {
				_register(m, memberName);
				return;
			} catch ( Throwable error ) {
				logger.warn("register FAILED on attempt " + i + ": " + error.getMessage() );
				th = error;
			}
    	}
    	throw new RuntimeException("register failed", th);
	}
    
	/**
	 * Holds the instance lock for the whole exchange, so a lookup cannot interleave its messages
	 * on the shared connection.
	 */
	private synchronized void _register(Member m, String memberName) throws Exception
    {
		logger.debug("_register(" + m + ")");
		if (m.getDomain() == null) throw new RuntimeException("Cannot register member with NULL domain");
		// The domain is held as bytes; this decodes it with the platform charset, matching lookup,
		// which encodes it with getBytes().
		String domain = new String(m.getDomain());
		List<String> topics = MemberUtil.getTopicList(m);

		IBlockingConnection bc = getNameserverConnection();
		// A null connection, from a failed connect or refused authentication, becomes an
		// exception, so register counts the attempt as failed and retries.
		if ( bc == null ) {
			throw new Exception("Failed to get nameserver connection.");
		}

		String host = m.getHostName();
		int port = m.getPort();
		String serverId = host + ":" + port;

		logger.debug("registerWithNameserver: server.getServerId: " + serverId + " serverName: " + memberName + " host: " + host + " publicHost: " + host + " port: " + port);
		
		ServerMemberRegistrationMessage.Builder serverMemberRegistrationMessageBuilder = ServerMemberRegistrationMessage.newBuilder();
		serverMemberRegistrationMessageBuilder.setId(serverId);
		if(memberName != null)
		{
			serverMemberRegistrationMessageBuilder.setServerMemberName(memberName);
		}
		// need to decide which address is used publicly and which for private
		// right now we are using same address when registering
		serverMemberRegistrationMessageBuilder.setAddress(host);
		if(host != null)
		{
			serverMemberRegistrationMessageBuilder.setPublicAddress(host);
		}
		serverMemberRegistrationMessageBuilder.setPort(port);
		serverMemberRegistrationMessageBuilder.setRole("TBD");
		serverMemberRegistrationMessageBuilder.setAdminPort(0);
		
		// add topics
		for(String topic:topics)
		{
			// Example: domain "trade" with topics "quotes" and "orders" sends "trade|quotes" and
			// "trade|orders", the form that _lookup splits on '|'.
			serverMemberRegistrationMessageBuilder.addTopicName(domain + "|" + topic);
		}
		
		serverMemberRegistrationMessageBuilder.setStatus(ServerMemberStatus.SERVERMEMBER_ACTIVESTATUS);
		ServerMemberRegistrationMessage serverMemberRegistrationMessage = serverMemberRegistrationMessageBuilder.build();

		logger.debug("register: serverMemberRegistrationMessage: \n" + serverMemberRegistrationMessage.toString());
		// The reply is read from the connection that sendPBMessage hands back.
		bc = MessageUtil.sendPBMessage(bc, NameserverAction.REGISTERSERVERMEMBER, NameserverMessageType.SERVERMEMBERREGISTRATIONMESSAGE, serverMemberRegistrationMessage);
		
		// get result
		Message resultMessage = MessageUtil.readPBResultMessage(bc, SuccessResult.class);
		if(resultMessage instanceof ErrorResult)
		{
			logger.error("registerWithNameserver error: " + resultMessage);
			// Closing makes the cached connection fail isOpen, so the next call opens and
			// authenticates a fresh one.
			bc.close();
			throw new Exception("The nameserver refused the registration. errorCode: " + ((ErrorResult)resultMessage).getCode());
		}
		else
		{
			SuccessResult successResult = (SuccessResult) resultMessage;
			logger.debug("registerWithNameserver: success: \n" + successResult);
		}
    }
	
    
    public List<Member> lookup(String domain, String topic) {
		logger.debug("lookup(domain=" + domain + ", topic=" + topic + ")");
    	// Example: domain "trade" and topic "quotes" give the key "trade|quotes".
    	String cacheKey = domain + "|" + topic;
    	CachedLookupResult cachedResult = null;
    	synchronized ( cache ) {
    		cachedResult = cache.get(cacheKey);
    	}
    	// Example: a result cached at t=0 is returned up to t=4999 ms, and from 5000 ms on a new
    	// query is made. The cached list object itself is returned, so callers within that window
    	// share it.
    	if ( cachedResult != null && System.currentTimeMillis()-cachedResult.getTimestamp() < 5000 ) {
    		return cachedResult.getMemberList(); 
    	}
    	Throwable th = null;
    	for ( int i=1; i<=maxAttempt; i++ ) { 
			try {
				// Only successful results are cached, empty lists included. Two threads that miss
				// the cache at the same time both query, and the later put wins.
				List<Member> ret = _lookup(domain, topic);
				synchronized ( cache ) {
					cache.put( cacheKey, new CachedLookupResult(ret) );
				}
				return ret;
			} catch ( Throwable error ) {
				logger.warn("lookup FAILED on attempt " + i + ": " + error.getMessage() );
				th = error;
			}
    	}
    	throw new RuntimeException("lookup failed", th); 
    }
    
    /**
     * Synchronized for the same reason as _register: request and reply must not interleave with
     * another exchange on the shared connection.
     */
    private synchronized List<Member> _lookup(String domain, String topic) throws Exception {
		logger.debug("_lookup(domain=" + domain + ", topic=" + topic + ")");
    	
    	List<Member> memberList = new ArrayList<Member>();
    	
    	IBlockingConnection bc = getNameserverConnection();
    	
    	LookupServerMemberRequestMessage lookupServerMemberRequestMessage = LookupServerMemberRequestMessage.newBuilder()
    			.setLookupMethod(ServerMemberLookupMethod.LISTBYTOPIC)
    			.setTopic(domain + "|" + topic)
    			.build();
    	logger.debug("lookup: lookupServerMemberRequestMessage: \n" + lookupServerMemberRequestMessage);
    	MessageUtil.sendPBMessage(bc, NameserverAction.LOOKUPSERVERMEMBERLIST, NameserverMessageType.LOOKUPSERVERMEMBERREQUESTMESSAGE, lookupServerMemberRequestMessage);
		
    	// The reply is cast straight to the member list; any exception here fails the attempt, and
    	// lookup retries.
    	ServerMemberInfoListMessage serverMemberInfoListMessage = (ServerMemberInfoListMessage) MessageUtil.readPBResultMessage(bc, ManagementMessagesProto.ServerMemberInfoListMessage.class);
    	logger.debug("lookup: serverMemberInfoListMessage: " + serverMemberInfoListMessage);
    	// Each entry becomes a Member built from the resolved raw address bytes (4 for IPv4, 16
    	// for IPv6) and the port, with the requested domain, not the registered prefix, set as its
    	// domain.
    	if(serverMemberInfoListMessage.getServerMemberListCount() > 0)
    	{
    		// process list
    		for(ServerMemberInfoMessage serverMemberInfoMessage:serverMemberInfoListMessage.getServerMemberListList())
    		{
    			// for now address will be the only one used
    			Member m = new Member(InetAddress.getByName(serverMemberInfoMessage.getAddress()).getAddress(), serverMemberInfoMessage.getPort());
    			logger.info("Creating Member: " + m);
    			
    			// topic names are registered as "domain|topic"
    			StringBuilder topics = new StringBuilder();
    			// Kept topics are joined with single spaces and stored as the payload; for
    			// example, "trade|quotes" and "trade|orders" give "quotes orders".
    			for ( int i=0; i<serverMemberInfoMessage.getTopicNameCount(); i++ ) {
    				if(i > 0) topics.append(' ');
    				String domainTopicName = serverMemberInfoMessage.getTopicName(i);
    				int pos = domainTopicName.indexOf('|');
    				// Only names with a '|' after position 0 keep the part after the first '|':
    				// "trade|a|b" gives "a|b", while "quotes" and "|quotes" add nothing.
    				if ( pos > 0 ) {
    					topics.append( domainTopicName.substring(pos+1) );
    				}
    			}
    			// set topics
    			m.setPayload(topics.toString().getBytes());
    			// set domain
    			m.setDomain(domain.getBytes());
    			memberList.add(m);
    		}
    	}
    	return memberList;
    }
    
    /**
     * Uses a separate, unauthenticated connection to the public address on the same port and
     * closes it once the address is read. The local variable shadows the field, which init assigns
     * from the return value.
     */
    private String getNameserverPrivateIpAddress() throws Exception {
    	logger.debug("getNameserverPrivateIpAddress()");
    	
    	String nameserverPrivateIpAddress = null;

        IBlockingConnection bc = null;
        try
        {
        	logger.debug("Connecting to name server using public IP " + nameserverPublicIP + " port " + nameserverPort);
        	bc = new BlockingConnection(nameserverPublicIP, nameserverPort);

        	// request ip address

        	InfoMessage requestInfoMessage = InfoMessage.newBuilder().build();

        	bc = MessageUtil.sendPBMessage(bc, NameserverAction.GETIPADDRESS, NameserverMessageType.INFOMESSAGE, requestInfoMessage);

        	// get result
        	Message message = MessageUtil.readPBResultMessage(bc, InfoMessage.class);
        	if(message instanceof ErrorResult)
        	{
        		ErrorResult errorResult = (ErrorResult) message;
        		throw new RuntimeException("Error result from service. errorCode: " + errorResult.getCode());
        	}

        	InfoMessage resultInfoMessage = (InfoMessage) message;
        	logger.debug("getNameserverIpAddress: resultInfoMessage: \n" + resultInfoMessage);

        	// The address is the value of the reply's first field; a reply with no fields throws
        	// here and is reported like any other failure.
        	nameserverPrivateIpAddress = resultInfoMessage.getField(0).getValue();
        	if(nameserverPrivateIpAddress == null || nameserverPrivateIpAddress.equals(""))
        	{
        		throw new RuntimeException("The ipAddress was not found in the resultInfoMessage. resultInfoMessage: \n" + resultInfoMessage);
        	}

        	bc.close();
        }
        catch(Throwable th)
        {
        	// Every failure, including an error reply or a blank address, is rethrown as a
        	// RuntimeException that names the public endpoint.
        	String errorMessage = "Failed to retrieve private IP address from name server at " + nameserverPublicIP + ":" + nameserverPort;
        	logger.error(errorMessage, th);
        	throw new RuntimeException(errorMessage, th);
        }
        
    	logger.debug("getNameserverPrivateIpAddress() returning " + nameserverPrivateIpAddress);
        return nameserverPrivateIpAddress;
    }
    
    /**
     * Reports failure as null rather than throwing: on an error reply to authentication, or on any
     * exception, including one from init.
     */
    private IBlockingConnection getNameserverConnection() {
    	logger.debug("getNameserverConnection()");
    	IBlockingConnection bc = null;
    	try {
    	
    		// An open cached connection is reused without authenticating again; a closed one is
    		// dropped.
    		if ( nameserverConnection != null && nameserverConnection.isOpen() ) {
    			return nameserverConnection;
    		} else {
    			nameserverConnection = null;
    		}

    		if (nameserverPrivateIpAddress == null) {
    			// Fetches the private address on first use, so register and lookup work without an
    			// explicit init call.
    			init();
    		}
    		
            // Connects to the private address on the same port that was given for the public one.
            bc = new BlockingConnection(nameserverPrivateIpAddress, nameserverPort);

            AuthMessage authMessage = AuthMessage.newBuilder()
                    .setType(MechanismType.SERVERAUTH)
                    .setUsername(clientPrivateIP + ":" + clientPort)
                    .build();

            bc = MessageUtil.sendPBMessage(bc, NameserverAction.AUTHENTICATESERVER, NameserverMessageType.AUTHMESSAGE, authMessage);

            Message resultMessage = MessageUtil.readPBResultMessage(bc, SuccessResult.class);
            if(resultMessage instanceof ErrorResult)
            {
                logger.error("getNameserverConnection auth error: " + resultMessage);
                bc.close();
                return null;
            }
            else
            {
                SuccessResult successResult = (SuccessResult) resultMessage;
                logger.debug("getNameserverConnection: auth success: \n" + successResult);
            }
            
            // Only a connection that passed authentication is kept for reuse.
            nameserverConnection = bc;
            return bc;

    	} catch ( Throwable th ) {
    		logger.error("Failed to open nameserver connection. error", th);
    		return null;
    	}
    }
}
