/*
 * Integer action codes 10 to 15 for name-server requests, added to those of ServerAction;
 * NameServerClient sends four of them, and NameserverAdminServiceFactory maps two.
 */
package com.evdalor.common.server.nameserver;

import com.evdalor.common.server.service.ServerAction;

public interface NameserverAction extends ServerAction {

	public static final int REGISTERSERVERMEMBER = 10;
	public static final int GETSERVERMEMBERINFOLIST = 11;
	public static final int LOOKUPSERVERMEMBERLIST = 12;
	public static final int HEALTHCHECK = 13;
	public static final int AUTHENTICATESERVER = 14;
	public static final int GETIPADDRESS = 15;
	
}
