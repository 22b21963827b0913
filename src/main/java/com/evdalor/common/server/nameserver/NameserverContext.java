package com.evdalor.common.server.nameserver;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.master.dto.DbsServerAcl;
import com.evdalor.common.master.dto.DbsServerMember;
import com.evdalor.common.master.factory.DaoFactory;
import com.evdalor.common.master.model.MDbsServerAcl;
import com.evdalor.common.master.model.MDbsServerMember;
import com.evdalor.common.membership.Member;
import com.evdalor.common.membership.MemberRegistry;
import com.evdalor.common.server.service.ServerContext;
import com.evdalor.common.server.xsocket.XSocketMemberImpl;
import com.evdalor.common.server.xsocket.XSocketServer;
import com.evdalor.common.util.acl.IPAddressACL;
import com.evdalor.firestorm.runtime.util.ModelHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server context for a XSocketServer that is loaded by the spring context.
 */
public class NameserverContext implements ServerContext
{
    // internal variables
    protected static final Logger logger = LoggerFactory.getLogger(NameserverContext.class);
    /**
     * Not read anywhere in this class.
     */
    protected static final int PINGINTERVAL = 30000;  // 30 seconds
    protected static final int PINGINFOINTERVAL = 10;
    protected static final int SUSPECTSERVERMEMBERCHECKINTERVAL = 60000;   // 60 seconds
    /**
     * Volatile so the suspect-check thread sees the flag that stop() sets from another thread.
     */
    protected volatile boolean stopRequested = false;

    // thread pool service for PingManager
    ExecutorService pingManagerService = null;
    ExecutorService registerNameserverMemberService = null;
    ExecutorService suspectServerMemberManagerService = null;

    // server accessor variable
    XSocketServer server = null;
    XSocketServer adminServer = null;

    // objects stored in the server context
    private Map<String,Object> valueMap = new HashMap<String,Object>();

    // constructors
    public NameserverContext() {}

    // accessor methods
    public XSocketServer getServer() {
        return this.server;
    }
    
    public XSocketServer getAdminServer() {
        return this.adminServer;
    }

    /**
     * This method gets an object out of the server context for later usage.
     * @param key is a key used to get the object from a map.
     * @return The object represented by the key;
     */
    public Object getObject(String key) {
        // valueMap is a plain HashMap, so every get and put locks on it to be safe across threads.
        synchronized (this.valueMap) {
            return this.valueMap.get(key);
        }
    }

    /**
     * This method puts an object into the server context.
     * @param key is the key used to get the object from a map.
     * @param object is the value contained within the map.
     */
    public void setObject(String key, Object object) {
        synchronized (this.valueMap) {
            valueMap.put(key, object);
        }
    }

    /**
     * This method notifies any server threads to stop.
     */
    public void stop() {
        // Set the flag before shutdown(): shutdown() does not interrupt running tasks, so the
        // suspect-check loop ends only when it sees this flag, which can be up to 60 seconds
        // later.
        this.stopRequested = true;
        if (this.registerNameserverMemberService != null) {
            this.registerNameserverMemberService.shutdown();
        }
        if (this.suspectServerMemberManagerService != null) {
            this.suspectServerMemberManagerService.shutdown();
        }
    }

    /**
     * This method starts the application specific background tasks.
     * @param server is the server.
     * @param adminServer is the admin server.
     */
    public void start(Object server, Object adminServer) {
        // These casts throw ClassCastException for anything but an XSocketServer. A null server
        // fails on the debug line below; a null adminServer fails later, inside
        // registerNameserverMember.
        this.server = (XSocketServer) server;
        this.adminServer = (XSocketServer) adminServer;
        logger.debug("start: server.getServerId: " + this.server.getServerId());

        // load the ACLs
        ExecutorService loadAclService = Executors.newSingleThreadExecutor();
        loadAclService.execute(new Runnable() {
            public void run() {
                loadAcl();
            }
        });
        loadAclService.shutdown();
        logger.debug("start: loadAcl started.");

        // load the MemberRegistry
        ExecutorService loadMemberRegistryService = Executors.newSingleThreadExecutor();
        // This task and the ACL load run at the same time, in no fixed order.
        loadMemberRegistryService.execute(new Runnable() {
            public void run() {
                loadMemberRegistry();
            }
        });
        loadMemberRegistryService.shutdown();
        logger.debug("start: loadMemberRegistry started.");

        // create registerNameserverMember service
        this.registerNameserverMemberService = Executors.newSingleThreadExecutor();
        this.registerNameserverMemberService.execute(new Runnable() {
            public void run() {
                registerNameserverMember();
            }
        });
        logger.debug("start: registerNameserverMember started.");

        // create suspect server member manager service
        this.suspectServerMemberManagerService = Executors.newSingleThreadExecutor();
        // Kept in a field so that stop() can shut it down; the loop itself runs until
        // stopRequested is set.
        this.suspectServerMemberManagerService.execute(new SuspectServerMemberManager());
    }

    /**
     * Adds every stored IP mask to the default ACL. A failure is only logged, and the ACL keeps
     * whatever entries were added before it.
     */
    private void loadAcl()
    {
        try {
            List<DbsServerAcl> dbsServerAclList = DaoFactory.createDbsServerAclDao().findAll();
            List<MDbsServerAcl> mDbsServerAclList = (List<MDbsServerAcl>) ModelHelper.buildModel(dbsServerAclList);
            for (MDbsServerAcl mDbsServerAcl : mDbsServerAclList) {
                IPAddressACL.getDefault().addEntry(mDbsServerAcl.getIpMask());
            }
            logger.debug("loadAcl: complete");
        }
        catch (Throwable th) {
            logger.error("loadACL error", th);
        }
    }

    /**
     * Turns every stored server member row into a registry member with a single role. A failure is
     * only logged, and the registry keeps the members added before it.
     */
    private void loadMemberRegistry()
    {
        try {
            List<DbsServerMember> dbsServerMemberList = DaoFactory.createDbsServerMemberDao().findAll();
            List<MDbsServerMember> mDbsServerMemberlist = (List<MDbsServerMember>) ModelHelper.buildModel(dbsServerMemberList);
            for(MDbsServerMember mDbsServerMember : mDbsServerMemberlist) {
                Member member = new XSocketMemberImpl();
                member.setId(mDbsServerMember.getMemberId());
                member.setMemberName(mDbsServerMember.getMemberName());
                member.setIPAddress(mDbsServerMember.getIpAddress());
                member.setPublicIPAddress(mDbsServerMember.getPublicIpAddress());
                member.setPort(mDbsServerMember.getPort());
                member.setAdminPort(mDbsServerMember.getAdminPort());
                member.setStatus(mDbsServerMember.getStatusCode());
                member.setStartTime(mDbsServerMember.getStartTime());
                member.setLastUpdateTime(mDbsServerMember.getLastUpdateTime());
                member.addRole(mDbsServerMember.getRole());
                MemberRegistry.getDefault().addMember(member.getId(), member);
            }
            logger.debug("loadMemberRegistry: complete");
        }
        catch (Throwable th) {
            logger.error("loadMemberRegistry error", th);
        }
    }

    /**
     * Registers this server as an active member, with start and last-update times both set to now.
     * The rethrown exception ends the executor task only; start() has already returned and never
     * sees it.
     */
    private void registerNameserverMember() {
        try {
            // create the member registration object
            Member member = new XSocketMemberImpl();
            member.setId(this.server.getServerId());
            member.setMemberName(this.server.getServerName());
            member.setIPAddress(this.server.getIpAddress());
            member.setPublicIPAddress(this.server.getPublicIpAddress());
            member.setPort(this.server.getPort());
            // Requires a non-null adminServer; otherwise this throws and the server is not
            // registered.
            member.setAdminPort(this.adminServer.getPort());
            member.setStatus(Member.ACTIVESTATUS);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            member.setStartTime(currentTime);
            member.setLastUpdateTime(currentTime);
            member.addRole("TBD");
            // add member to registry
            MemberRegistry.getDefault().addMember(member.getId(), member);
            logger.debug("registerNameserverMember: complete");
        }
        catch (Throwable th) {
            throw new RuntimeException("Failed to register nameserver member.  error", th);
        }
    }

    /**
     * A class to periodically check for suspect server members.
     */
    protected class SuspectServerMemberManager implements Runnable {

        public void run() {
            // The check runs before the sleep, so the first check happens as soon as the task
            // starts.
            while (stopRequested == false) {
                try {
                    ServerMemberManager.getDefault().performSuspectServerMemberCheck();
                    // 60000 ms, so checks are 60 seconds apart when they succeed. An exception
                    // skips this sleep, and the next check follows immediately.
                    Thread.sleep(SUSPECTSERVERMEMBERCHECKINTERVAL);
                }
                catch (Exception e) {
                    logger.error("Error processing suspect server member check. ", e);
                }
            }
        }
    }
}
