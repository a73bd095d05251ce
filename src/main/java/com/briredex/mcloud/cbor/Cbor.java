/*
 * Converts CBOR bytes to and from message objects. Decoding builds the target through its
 * no-argument constructor and merges a top-level map into it.
 */
package com.briredex.mcloud.cbor;

public class Cbor {
  
  static public <T extends CborObjectMessage> T fromBytes(byte[] bytes, Class<T> type) {
    try {
      T t = type.newInstance();
      t.mergeFrom(new CborObject(bytes));
      return t;
    } catch(Exception e) {
      // Any failure, including reflection errors, is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }
  
  static public byte[] toBytes(CborObjectMessage message) {
    // Starts with a 16384-byte output buffer.
    return message.appendTo(new CborOutput(1024*16)).toBytes();
  }
  
  static public byte[] toBytes(CborObjectMessage message, int defaultBufferSize) {
    return message.appendTo(new CborOutput(defaultBufferSize)).toBytes();
  }
}
