/*
 * Handles one protocol-buffer request per call to doProcess, choosing one of four handlers by the
 * inherited action field. Each handler first calls validateMessageType with the message type it
 * expects, parses the inherited messagePayload where it needs one, and answers through the
 * inherited userSession with writePBMessage under the same action. Registration writes server
 * member, topic and member-topic rows through DaoFactory and ModelHelper. Lookup leaves the choice
 * of members to ServerMemberManager, authentication checks the connection address against
 * IPAddressACL, and the address query reads the MemberRegistry entry that NameserverContext adds
 * at start.
 */
package com.evdalor.common.server.nameserver;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.master.dao.DbsTopicDao;
import com.evdalor.common.master.dto.DbsServerMember;
import com.evdalor.common.master.dto.DbsServerMemberTopic;
import com.evdalor.common.master.dto.DbsTopic;
import com.evdalor.common.master.factory.DaoFactory;
import com.evdalor.common.master.model.MDbsServerMember;
import com.evdalor.common.master.model.MDbsServerMemberTopic;
import com.evdalor.common.master.model.MDbsTopic;
import com.evdalor.common.membership.Member;
import com.evdalor.common.membership.MemberRegistry;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.AuthMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.FieldName;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.InfoMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.LookupServerMemberRequestMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.NameValueField;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.ServerMemberInfoListMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.ServerMemberInfoMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.ServerMemberLookupMethod;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.ServerMemberRegistrationMessage;
import com.evdalor.common.server.service.AbstractProtocolBufService;
import com.evdalor.common.server.service.ProtocolBufServiceException;
import com.evdalor.common.server.util.MessageUtil;
import com.evdalor.common.server.xsocket.XSocketUserSession;
import com.evdalor.common.spring.SpringContext;
import com.evdalor.common.util.acl.IPAddressACL;
import com.evdalor.firestorm.runtime.util.ModelHelper;

import java.net.InetAddress;
import java.util.List;

public class NameserverServiceImpl extends AbstractProtocolBufService
{
    // static variables
    private static final Logger logger = LoggerFactory.getLogger(NameserverServiceImpl.class);

    //////////////////////////////////////////////////////////////////////////////////////
    // AbstractProtocolBufService methods
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void setLogger() {
        // Gives the base class this class's static logger through its logger field.
        super.logger = logger;
    }

    /**
     * The action is matched with == against NameserverAction constants. Each handler's boolean
     * result is ignored here; its failures leave as exceptions.
     */
    @Override
    public void doProcess() throws ProtocolBufServiceException, Exception {

        if (this.action == NameserverAction.REGISTERSERVERMEMBER) {
            registerServerMember();
        }
        else if (this.action == NameserverAction.GETIPADDRESS) {
            getIpAddress();
        }
        else if (this.action == NameserverAction.AUTHENTICATESERVER) {
            serverAuthorizeLogin();
        }
        else if (this.action == NameserverAction.LOOKUPSERVERMEMBERLIST) {
            lookupServerMemberList();
        }
        else {
            String errorMessage = "Invalid action. action: " + this.action;
            // The exception carries the method name, a message naming the action,
            // NameserverErrorCodes.INVALIDACTION and two short text tags.
            throw new ProtocolBufServiceException("doProcess", errorMessage,
                NameserverErrorCodes.INVALIDACTION, "invalid", "invalid-action");
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // private methods
    //////////////////////////////////////////////////////////////////////////////////////

    private boolean getIpAddress() throws ProtocolBufServiceException, Exception {
        // No payload is parsed for this action; the reply describes the nameserver itself, not the
        // caller.
        validateMessageType(NameserverMessageType.INFOMESSAGE);
        // get the nameServer Member
        NameserverContext nameserverContext = (NameserverContext) SpringContext.getDefault().getContext().getBean("serverContext");
        // The key is this server's own id, under which NameserverContext.registerNameserverMember
        // adds a member on a background executor during start.
        Member member = MemberRegistry.getDefault().getMember(nameserverContext.getServer().getServerId());
        // Null when no member is registered under that id, for example when a request arrives
        // before that background registration has finished or after it has failed.
        if (member == null) {
            throw new Exception("The nameserver member could not be found in the registry. id: " + nameserverContext.getServer().getServerId());
        }

        // create the infoMessage
        InfoMessage infoMessage = InfoMessage.newBuilder()
            .addField(NameValueField.newBuilder()
                .setName(FieldName.NS_IP_ADDRESS)
                .setValue(member.getIPAddress())
                .build())
            .build();

        // The reply holds one NS_IP_ADDRESS field with the member's IPAddress, not its
        // PublicIPAddress, and is written as an INFOMESSAGE.
        logger.debug("getIpAddress: member.getIPAddress: " + member.getIPAddress() + " infoMessage: \n" + infoMessage);

        // write the infoMessage
        this.userSession.writePBMessage(this.action, NameserverMessageType.INFOMESSAGE, infoMessage);
        return true;
    }

    /**
     * This method authorizes the login for a server to continue accessing the system.
     * @return true.
     * @throws ProtocolBufServiceException
     */
    private boolean serverAuthorizeLogin() throws ProtocolBufServiceException, Exception {
        // log entry
        String methodName = "serverAuthorizeLogin";
        String errorMessage = null;
        // The AuthMessage is parsed after this check and is logged, but only its username is used
        // below.
        validateMessageType(NameserverMessageType.AUTHMESSAGE);

        // parse the protocol buffer message
        AuthMessage authMessage = AuthMessage.parseFrom(this.messagePayload);
        logger.debug("serverAuthorizeLogin: authMessage: \n" + authMessage);

        // a server is authorized by its address, which must lie in a subnet of the server ACL
        InetAddress address = ((XSocketUserSession) this.userSession).getConnection().getRemoteAddress();
        // The decision rests on the connection's remote address alone; the cast requires the
        // session to be an XSocketUserSession.
        if (!IPAddressACL.getDefault().isAddressValid(address)) {
            errorMessage = "The server address is not in the server ACL. address: " + address;
            // Throwing here skips setUsername and authenticate, so the session keeps its previous
            // state.
            throw new ProtocolBufServiceException(methodName, errorMessage,
                NameserverErrorCodes.USERNOTAUTHORIZED, "invalid", "user-not-authorized");
        }
        // The username is recorded only after the address passes, then the session is marked
        // authenticated and a success message tagged "auth" is returned.
        this.userSession.setUsername(authMessage.getUsername());
        this.userSession.authenticate();
        this.userSession.writePBMessage(this.action, NameserverMessageType.SUCCESSRESULT,
            MessageUtil.createSuccessPB("auth"));
        return true;
    }

    /**
     * This method registers a server member with the nameserver.
     * @return true if the server member was registered.
     * @throws ProtocolBufServiceException
     */
    private boolean registerServerMember() throws ProtocolBufServiceException, Exception {
        // The registration message supplies the member id, its addresses, ports, role, status and
        // a list of topic names.
        validateMessageType(NameserverMessageType.SERVERMEMBERREGISTRATIONMESSAGE);

        // parse the protocol buffer message
        ServerMemberRegistrationMessage serverMemberRegistrationMessage =
            ServerMemberRegistrationMessage.parseFrom(this.messagePayload);
        logger.debug("registerServerMember: serverMemberRegistrationMessage: \n" + serverMemberRegistrationMessage);

        // prepare variables
        MDbsServerMember mDbsServerMember = null;
        // Set when a row is reused, so that the member's old topic links are removed below.
        boolean serverMemberExists = false;

        // check if the server member already exists
        List<DbsServerMember> dbsServerMemberList = DaoFactory.createDbsServerMemberDao()
            .findWhereMemberIdEquals(serverMemberRegistrationMessage.getId());
        // A member already stored under this id is updated in place, keeping its existing row and
        // member number; if several rows match, only the first is used.
        if (dbsServerMemberList.size() > 0) {
            mDbsServerMember = (MDbsServerMember) ModelHelper.buildModel(dbsServerMemberList.get(0));
            serverMemberExists = true;
        }
        else {
            // create the db server member
            mDbsServerMember = new MDbsServerMember();
        }

        // populate the fields
        long timestamp = System.currentTimeMillis();
        // Every column is overwritten from the message, so a re-registration fully replaces the
        // stored values.
        mDbsServerMember.setMemberId(serverMemberRegistrationMessage.getId());
        mDbsServerMember.setMemberName(serverMemberRegistrationMessage.getServerMemberName());
        mDbsServerMember.setIpAddress(serverMemberRegistrationMessage.getAddress());
        mDbsServerMember.setPublicIpAddress(serverMemberRegistrationMessage.getPublicAddress());
        mDbsServerMember.setPort(serverMemberRegistrationMessage.getPort());
        mDbsServerMember.setAdminPort(serverMemberRegistrationMessage.getAdminPort());
        mDbsServerMember.setRole(serverMemberRegistrationMessage.getRole());
        // The status enum is stored as its numeric value.
        mDbsServerMember.setStatusCode(serverMemberRegistrationMessage.getStatus().getNumber());

        // set timestamp fields
        mDbsServerMember.setStartTime(timestamp);
        // Start time and last update time both take the same instant, even when an existing member
        // is updated.
        mDbsServerMember.setLastUpdateTime(timestamp);

        // apply the update
        ModelHelper.applyUpdates(mDbsServerMember);

        // if serverMember existed, remove old serverMemberTopic entries.
        if (serverMemberExists == true) {
            // The old links are looked up by member number, flagged for deletion with
            // set_cf_delete and applied as one batch, so the member's topic set becomes exactly
            // the message's list.
            List<DbsServerMemberTopic> dbsServerMemberTopicList = DaoFactory.createDbsServerMemberTopicDao()
                .findWhereMemberNoEquals(mDbsServerMember.getMemberNo());
            // An empty result skips building and applying models.
            if (dbsServerMemberTopicList.size() > 0) {
                List<MDbsServerMemberTopic> mDbsServerMemberTopicList = (List<MDbsServerMemberTopic>)
                    ModelHelper.buildModel(dbsServerMemberTopicList);
                for (MDbsServerMemberTopic mDbsServerMemberTopic : mDbsServerMemberTopicList) {
                    mDbsServerMemberTopic.set_cf_delete(true);
                }
                ModelHelper.applyUpdates(mDbsServerMemberTopicList);
            }
        }

        // associate the server member with the topics
        MDbsTopic mDbsTopic = null;
        MDbsServerMemberTopic mDbsServerMemberTopic = null;
        DbsTopicDao dbsTopicDao = DaoFactory.createDbsTopicDao();
        // The links are written only to the database; this method adds nothing to MemberRegistry.
        // An empty topic list leaves the member with no links.
        for (String topicName : serverMemberRegistrationMessage.getTopicNameList()) {
            logger.debug("registerServerMember: mDbsServerMember.getMemberNo: " + mDbsServerMember.getMemberNo() +
                " topicName: " + topicName);
            //  find topic and create if missing
            List<DbsTopic> dbsTopicList = dbsTopicDao.findWhereTopicNameEquals(topicName);
            // Cleared on each pass so that no topic from an earlier name is reused.
            mDbsTopic = null;
            // An unknown topic name gets a new topic row, saved first so that it exists when the
            // link row that refers to it is saved.
            if (dbsTopicList.size() == 0) {
                mDbsTopic = new MDbsTopic();
                mDbsTopic.setTopicName(topicName);
                ModelHelper.applyUpdates(mDbsTopic);
            }
            else {
                // When several topics share the name, the first is used.
                mDbsTopic = (MDbsTopic) ModelHelper.buildModel(dbsTopicList.get(0));
            }
            // create the ServerMemberTopic
            mDbsServerMemberTopic = new MDbsServerMemberTopic();
            // A new link row is made for every topic name and tied to the topic and the member
            // through the foreign keys named "topic" and "member".
            ModelHelper.populateForeignKey(mDbsServerMemberTopic, "topic", mDbsTopic, false);
            ModelHelper.populateForeignKey(mDbsServerMemberTopic, "member", mDbsServerMember, false);
            ModelHelper.applyUpdates(mDbsServerMemberTopic);
        }

        // write the success message
        logger.debug("registerServerMember: mDbsServerMember.getMemberId: " + mDbsServerMember.getMemberId() +
            " mDbsServerMember.getMemberNo: " + mDbsServerMember.getMemberNo());
        // Sent after all rows are written; an exception in any step above leaves before this
        // reply.
        this.userSession.writePBMessage(this.action, NameserverMessageType.SUCCESSRESULT,
            MessageUtil.createSuccessPB("register-member"));
        return true;
    }

    /**
     * Answers with a ServerMemberInfoListMessage built by one of two lookup methods.
     */
    private boolean lookupServerMemberList() throws ProtocolBufServiceException, Exception {
        validateMessageType(NameserverMessageType.LOOKUPSERVERMEMBERREQUESTMESSAGE);

        // parse the protocol buffer message
        LookupServerMemberRequestMessage lookupServerMemberRequestMessage =
            LookupServerMemberRequestMessage.parseFrom(this.messagePayload);
        logger.debug("lookupServerMemberList: lookupServerMemberRequestMessage: \n" + lookupServerMemberRequestMessage);

        // get the member list
        ServerMemberInfoListMessage.Builder serverMemberInfoListMessageBuilder = ServerMemberInfoListMessage.newBuilder();
        // Round robin by type returns exactly one member, chosen by ServerMemberManager for the
        // given type code.
        if (lookupServerMemberRequestMessage.getLookupMethod() == ServerMemberLookupMethod.ROUNDROBINBYTYPE) {
            // A type code of 0 or below, such as the default 0, fails with a plain Exception, not
            // a ProtocolBufServiceException.
            if (lookupServerMemberRequestMessage.getTypeCode() <= 0) {
                throw new Exception("The typeCode is required for ROUNDROBINBYTYPE lookup.");
            }
            // The cast keeps the low 16 bits, so a type code of 70000 is passed as 4464.
            MDbsServerMember mDbsServerMember =
                ServerMemberManager.getDefault().allocateServerMemberByTypeCode((short)lookupServerMemberRequestMessage.getTypeCode());
            ServerMemberInfoMessage serverMemberInfoMessage =
                ServerMemberManager.getDefault().buildServerMemberInfoMessage(mDbsServerMember);
            serverMemberInfoListMessageBuilder.addServerMemberList(serverMemberInfoMessage);
        }
        else if (lookupServerMemberRequestMessage.getLookupMethod() == ServerMemberLookupMethod.LISTBYTOPIC) {
            // hasTopic tests whether the topic field was set, not whether it is empty.
            if (lookupServerMemberRequestMessage.hasTopic() == false) {
                throw new Exception("The topic is required for LISTBYTOPIC lookup.");
            }
            List<MDbsServerMember> mDbsServerMemberInfoList =
                ServerMemberManager.getDefault().retrieveServerMemberListByTopic(lookupServerMemberRequestMessage.getTopic());
            // Each member found adds one entry; when none match, an empty list is still sent.
            for (MDbsServerMember mDbsServerMember : mDbsServerMemberInfoList) {
                ServerMemberInfoMessage serverMemberInfoMessage =
                    ServerMemberManager.getDefault().buildServerMemberInfoMessage(mDbsServerMember);
                serverMemberInfoListMessageBuilder.addServerMemberList(serverMemberInfoMessage);
            }
        }
        else {
            // Any other lookup method ends the request with a plain Exception.
            throw new Exception("Unsupported ServerMemberLookupMethod.  lookupServerMemberRequestMessage.getLookuMethod: " +
                lookupServerMemberRequestMessage.getLookupMethod());
        }

        // create the serverMemberInfoListMessage
        ServerMemberInfoListMessage serverMemberInfoListMessage = serverMemberInfoListMessageBuilder.build();
        // Logged in full before the write, whichever lookup method built it.
        logger.debug("lookupServerMemberList: serverMemberInfoListMessage: \n" + serverMemberInfoListMessage);

        // write the serverMemberInfoListMessage
        this.userSession.writePBMessage(this.action, NameserverMessageType.SERVERMEMBERINFOLISTMESSAGE,
            serverMemberInfoListMessage);
        // The reply goes out as SERVERMEMBERINFOLISTMESSAGE under the request's action.
        return true;
    }
}
