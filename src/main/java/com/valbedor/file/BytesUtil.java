/*
 * Converts long, int and short values to and from little-endian byte arrays, where index 0 holds
 * the lowest byte. Each decoder reads exactly the first 8, 4 or 2 elements, so a shorter array
 * throws ArrayIndexOutOfBoundsException.
 */
package com.valbedor.file;

public class BytesUtil {
  
  public static byte[] longToByte(long res) { 
      byte[] targets = new byte[8]; 
      for (int i = 0; i < targets.length; i++) { 
          // Example: 0x0102 gives {0x02, 0x01, 0, 0, 0, 0, 0, 0}. The shift keeps the sign bit, so
          // -1 yields eight 0xFF bytes.
          targets[i] = (new Long(0xff & res)).byteValue(); 
          res >>= 8; 
      } 
      return targets; 
  } 
  
  public static long byteToLong(byte[] res) { 
      // Each byte is masked after widening and shifting, so its sign extension cannot set higher
      // bits. For example, 0xFF at index 1 contributes only 0xFF00.
      long targets = (res[0] & 0xffL) | (((long) res[1] << 8) & 0xff00L) | (((long) res[2] << 16) & 0xff0000L)  |(((long) res[3] << 24) & 0xff000000L)  |  
                     (((long) res[4] << 32) & 0xff00000000L)      |(((long) res[5] << 40) & 0xff0000000000L)  |(((long) res[6] << 48) & 0xff000000000000L)  |(((long) res[7] << 56)  & 0xff00000000000000L);  
      return targets; 
  } 
  
  public static byte[] intToByte(int res) { 
      byte[] targets = new byte[4]; 
      for (int i = 0; i < targets.length; i++) { 
          targets[i] = (new Integer(0xff & res)).byteValue(); 
          res >>= 8; 
      } 
      return targets; 
  } 
  
  /**
   * The same masking keeps negative bytes from spreading into higher bits of the int.
   */
  public static int byteToInt(byte[] res) { 
      int targets = (res[0] & 0xff) |           // 最低位  
                   ((res[1] << 8) & 0xff00) |  
                   ((res[2] << 16) & 0xff0000) |  
                   ((res[3] << 24) & 0xff000000);  
      return targets; 
  } 
  
  public static byte[] shortToByte(short res) { 
      int value = res; 
      byte[] targets = new byte[2]; 
      for (int i = 0; i < targets.length; i++) { 
          targets[i] = (new Integer(0xff & value)).byteValue(); 
          value >>= 8; 
      } 
      return targets; 
  } 
 
  public static short byteToShort(byte[] res) { 
      // Example: {0x34, 0x12} gives 0x1234, and {0xFF, 0xFF} gives -1 after the short cast.
      short targets = (short) ((res[0] & 0xff) | ((res[1] << 8) & 0xff00)); // | 表示安位或 
      return targets; 
  } 
  
}
