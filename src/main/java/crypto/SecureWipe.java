/*
 * Zero-fills byte, char, int and long arrays in place and closes resources. Null is treated as
 * nothing to do, so callers can pass fields that were never set.
 */
package crypto;

import java.util.Arrays;

/** 敏感数据清剿工具。 */
public class SecureWipe {
    /** 清剿字节数组。 */
    public static void wipe (byte[] array) {
        if (array != null) {
            Arrays.fill(array, (byte) 0);
        }
    }
    /** 清剿字符数组。 */
    public static void wipe (char[] array) {
        if (array != null) {
            Arrays.fill(array, '\0');
        }
    }
    /** 清剿整型数组。 */
    public static void wipe (int[] array) {
        if (array != null) {
            Arrays.fill(array, 0);
        }
    }
    /** 清剿长整型数组。 */
    public static void wipe (long[] array) {
        if (array != null) {
            Arrays.fill(array, 0L);
        }
    }
    /** 清剿字节数组列表。 */
    public static void wipeAll (byte[][] arrays) {
        if (arrays == null) {
            return;
        }
        // Null entries inside the outer array are skipped by the single-array wipe.
        for (byte[] array : arrays) {
            wipe(array);
        }
    }

    /** 关闭可关闭资源，忽略 null。 */
    public static void closeQuietly (CloseableResource resource) {
        if (resource != null) {
            resource.close();
        }
    }
}
