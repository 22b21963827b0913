package com.evdalor.common.util;

import java.io.IOException;

public class IOUtil
{
	/**
	 * Big-endian. The first byte is not masked, so it carries the sign. E.g. 00 00 01 02 gives
	 * 258, and FF FF FF FE gives -2.
	 */
	public static int readInt(byte[] buffer, int offset) throws IOException {
        return  (buffer[offset]   << 24) +
                ((buffer[offset+1] & 0xFF) << 16) +
                ((buffer[offset+2] & 0xFF) << 8) +
                (buffer[offset+3] & 0xFF);
	}
	
	
	/**
	 * Turn the eight bytes starting at the specified offset into a long value.
	 * The bytes are expected to be packed in big endian format.
	 */
	public static long getLong(byte[] readBuffer, int offset){
		
		// Only the top byte keeps its sign; the others are masked to 0..255 so they can be summed
		// without overlap.
		long aa = ( (long)readBuffer[offset] ) << 56;
		long bb = ( ((long)(readBuffer[offset+ 1] & 0xFF)) << 48);
		long cc = ( ((long)(readBuffer[offset+ 2] & 0xFF)) << 40);
		long dd = ( ((long)(readBuffer[offset+ 3] & 0xFF)) << 32);
		long ee = ( ((long)(readBuffer[offset+ 4] & 0xFF)) << 24);
		// The lower three are computed as int, which is enough because 0xFF << 16 is still
		// positive.
		long ff = ( ((readBuffer[offset+ 5] & 0xFF)) << 16);
		long gg = ( ((readBuffer[offset+ 6] & 0xFF)) << 8);
		long hh = ( ((readBuffer[offset+ 7] & 0xFF)) );
		
		long rv = aa + bb + cc + dd + ee + ff + gg + hh;
		
		return rv;	
	}


}
