package com.evdalor.common.util;

public class ModulusHelper
{

	/**
	 * A negative num is treated as its absolute value.
	 * Returns mod instead of 0.
	 */
	public static long getNonZeroModulus(long num, int mod)
	{
		if (num < 0) {
			num = 0L - num;
		}
		long ret = num % mod;
		
		// The result lies in 1..mod. E.g. 23 % 10 gives 3, and 20 % 10 gives 10.
		return ret==0 ? mod : ret;
	}
	
	
	public static long getNonZeroModulus(String str, int mod)
	{
		// Bytes come from the platform default charset. The hash weights each byte by its
		// position, so "ab" gives 97*1 + 98*2 = 293.
		byte[] chars = str.getBytes();
		long hash = 0;
		for (int i=0; i<chars.length; i++) {
			byte ch = chars[i];
			hash += ch * (i+1);
		}
		
		if (hash < 0) {
			hash = 0L - hash;
		}

		long ret = hash % mod;
		
		return ret==0 ? mod : ret;
	}

	
}
