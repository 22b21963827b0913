/*
 * Keeps a list of IPv4 subnets, each held as four octet values plus a four-octet mask, and answers
 * whether an address falls in any of them. Entries come either as separate dotted subnet and mask
 * strings or as "a.b.c.d/n", whose prefix length is turned into a mask. Removal rebuilds an entry
 * the same way and finds it through SubnetEntry.equals, which compares array contents. A lookup
 * parses the address into four ints and tests each entry by masking. The entry-changing methods
 * and the InetAddress lookup synchronize on the instance, since they share the list.
 */
package com.evdalor.common.util.acl;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IPAddressACL {
	
	Logger logger = LoggerFactory.getLogger(IPAddressACL.class);
	
	/**
	 * Shared instance returned by getDefault; it starts empty, so every address is rejected until
	 * entries are added.
	 */
	private static final IPAddressACL _default = new IPAddressACL();
	List<SubnetEntry> subnetEntryList = new ArrayList<SubnetEntry>();
	
	/**
	 * Mask octet for 0 to 8 leading one-bits, indexed by the bits left after whole octets; index 3
	 * gives 224, binary 11100000.
	 */
	private static final int subnetMaskValues[] = {0,128,192,224,240,248,252,254,255};
	
	public static IPAddressACL getDefault() {
		return _default;
	}
	
	public synchronized void addEntry(String subnet, String subnetMask) throws Exception {
		if(subnet == null)
			throw new Exception("The subnet is required.");
		if(subnetMask == null )
			throw new Exception("The subnetMask is required.");
		int[] subnetInts = buildSubnetInts(subnet);
		int[] subnetMaskInts = buildSubnetInts(subnetMask);
		subnetEntryList.add(new SubnetEntry(subnetInts, subnetMaskInts));
	}
	
	public synchronized void addEntry(String subnetWithBitLength) throws Exception {
		if(subnetWithBitLength == null)
			throw new Exception("The subnetWithBitLength is required.");
		String[] subnetBitLengthElements = subnetWithBitLength.split("/");
		if(subnetBitLengthElements.length != 2)
			throw new Exception("The subnetWithBitLength is invalid. subnetWithBitLength: "+subnetWithBitLength);
		int[] subnetInts = buildSubnetInts(subnetBitLengthElements[0]);
		// A non-numeric prefix length throws NumberFormatException from parseInt.
		int bitLength = Integer.parseInt(subnetBitLengthElements[1]);
		int[] subnetMaskInts = buildSubnetMaskIntsFromBitLength(bitLength);
		subnetEntryList.add(new SubnetEntry(subnetInts, subnetMaskInts));
	}
	
	public synchronized void removeEntry(String subnet, String subnetMask) throws Exception {
		int[] subnetInts = buildSubnetInts(subnet);
		int[] subnetMaskInts = buildSubnetInts(subnetMask);
		SubnetEntry subnetEntry = new SubnetEntry(subnetInts, subnetMaskInts);
		// List.remove uses SubnetEntry.equals, so the first entry with equal subnet and mask
		// arrays is removed; if none matches, the list is left unchanged.
		subnetEntryList.remove(subnetEntry);
	}
	
	public synchronized void removeEntry(String subnetWithBitLength) throws Exception {
		if(subnetWithBitLength == null)
			throw new Exception("The subnetWithBitLength is required.");
		String[] subnetBitLengthElements = subnetWithBitLength.split("/");
		if(subnetBitLengthElements.length != 2)
			throw new Exception("The subnetWithBitLength is invalid. subnetWithBitLength: "+subnetWithBitLength);
		int[] subnetInts = buildSubnetInts(subnetBitLengthElements[0]);
		int bitLength = Integer.parseInt(subnetBitLengthElements[1]);
		int[] subnetMaskInts = buildSubnetMaskIntsFromBitLength(bitLength);
		SubnetEntry subnetEntry = new SubnetEntry(subnetInts, subnetMaskInts);
		subnetEntryList.remove(subnetEntry);
	}
	
	public synchronized boolean isAddressValid(InetAddress inetAddress) {
		
		String addressString = inetAddress.getHostAddress();
		String[] addressElements = addressString.split("\\.");
		// the entries are IPv4 subnets; an IPv6 address lies in none of them
		if (addressElements.length != 4) {
			return false;
		}
		int[] address = new int[4];
		for(int i=0; i<address.length; i++) {
			address[i] = Integer.parseInt(addressElements[i]);
		}
		
		// The first matching entry decides; an empty list always yields false.
		for(SubnetEntry subnetEntry : subnetEntryList) {
			if(subnetEntry.isAddressInSubnet(address))
				return true;
		}
		return false;
	}
	
	/**
	 * Not synchronized itself; it only resolves the string and delegates to the synchronized
	 * overload. getByName also accepts host names, which it resolves; any resolution failure is
	 * logged and answered with false.
	 */
	public boolean isAddressValid(String address) {
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getByName(address);
		} catch(Exception e) {
			logger.error("Bad address format. address: "+address);
			return false;
		}
		return isAddressValid(inetAddress);
	}
	
	/**
	 * Octets are parsed but not range-checked; a non-numeric part throws NumberFormatException.
	 */
	private int[] buildSubnetInts(String subnet) throws Exception {
		int[] subnetInts = new int[4];
		String[] subnetElements = subnet.split("\\.");
		if(subnetElements.length != 4)
			throw new Exception("The subnet is invalid. subnet: "+subnet);
		for(int i=0; i<subnetInts.length; i++) {
			subnetInts[i] = Integer.parseInt(subnetElements[i]);
		}
		return subnetInts;
	}
	
	private int[] buildSubnetMaskIntsFromBitLength(int bitLength) throws Exception {
		int[] subnetMaskInts = new int[4];
		// For 20 bits: maskCount 2 and maskRemainder 4, so the octets become 255, 255,
		// subnetMaskValues[4] = 240, then 0, giving 255.255.240.0.
		int maskCount = bitLength / 8;
		int maskRemainder = bitLength % 8;
		logger.debug("addEntry: buildSubnetMaskIntsFromBitLength: "+bitLength+" maskCount: "+maskCount+" maskRemainder: "+maskRemainder);
		int ctr = 0;
		for(int i=0; i<maskCount; i++) {
			subnetMaskInts[i] = 255;
			ctr++;
		}
		// partial octet for the bits left over after the full octets
		if(ctr < subnetMaskInts.length) {
			subnetMaskInts[ctr] = subnetMaskValues[maskRemainder];
		}
		for(int i=ctr+1; i<subnetMaskInts.length; i++) {
			subnetMaskInts[i] = 0;
		}
		return subnetMaskInts;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SubnetEntryList: \n");
		for(SubnetEntry subnetEntry : subnetEntryList) {
			sb.append(subnetEntry.toString()).append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Holds the parsed arrays by reference; toString expects both to have four elements.
	 */
	private class SubnetEntry {
		public int[] subnet = null;
		public int[] subnetMask = null;
		
		public SubnetEntry(int[] subnet, int[] subnetMask) {
			this.subnet = subnet;
			this.subnetMask = subnetMask;
		}
		
		public boolean isAddressInSubnet(int[] address) {
			for(int i=0; i<subnetMask.length; i++) {
				if((address[i] & subnetMask[i]) != subnet[i])
					return false;
			}
			return true;
		}
		
		@Override
		public boolean equals(Object obj) {
			// Equality is by the contents of both arrays, which lets removeEntry find an entry
			// from freshly parsed strings.
			SubnetEntry compareEntry = (SubnetEntry)obj;
			if(Arrays.equals(compareEntry.subnet, this.subnet) && Arrays.equals(compareEntry.subnetMask, this.subnetMask))
				return true;
			else
				return false;
		}
		
		@Override
		public String toString() {
			String resultString = "subnet: "+subnet[0]+"."+subnet[1]+"."+subnet[2]+"."+subnet[3]+" subnetMask: "+subnetMask[0]+"."+subnetMask[1]+"."+subnetMask[2]+"."+subnetMask[3];
			return resultString;
		}
		
	}
}
