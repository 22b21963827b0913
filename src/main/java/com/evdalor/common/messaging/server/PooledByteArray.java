/*
 * Wraps a byte array; ensureCapacity throws IOException when newSize exceeds maxSize and otherwise
 * leaves the array unchanged.
 */
package com.evdalor.common.messaging.server;

import java.io.IOException;

public class PooledByteArray {

   private byte[] buffer;

   public PooledByteArray(byte[] buffer)
   {
      this.buffer = buffer;
   }

   public void ensureCapacity(int newSize, int maxSize) throws IOException
   {
      if (newSize > maxSize)
      {
         throw new IOException("too big");
      }
   }

   public byte[] getBuffer()
   {
      return buffer;
   }
}
