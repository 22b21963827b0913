package com.evdalor.common.util;

public class NetworkUtil
{
	/**
	 *  Export the IP address to a dotted string
	 */
	public static String getIpAddressString(byte[] rawBytes)
	{
		int i = 4;							// The four octets in the IP address...
		String ipAddressString = "";
		for (byte raw : rawBytes)
		{
			ipAddressString += (raw & 0xFF);// unsigned value of the byte
			if (--i > 0)
			{
				ipAddressString += "."; // separator after the first three bytes
			}
		}

		return ipAddressString;
	}
}
