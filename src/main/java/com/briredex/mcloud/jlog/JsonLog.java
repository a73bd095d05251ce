package com.briredex.mcloud.jlog;

public class JsonLog {

    /**
     * Masks the middle part of the data with '*'.
     * Half of the symbols (rounded up) are masked, the rest stay visible
     * around them, with the extra visible symbol at the beginning.
     * @param data original data
     * @return masked data, e.g. abc -> a**, abcd -> a**d
     */
    public static String shadow(String data) {
        // Masks with '*'; the rules are those of shadow(String, char).
        return shadow(data, '*');
    }
    /**
     * Masks ceil(len/2) symbols; no split is reported for an empty string, which comes back as "".
     */
    public static String shadow(String data, char maskSymbol) {
        if(data == null) return null;
        int visible = data.length();
        // Rounds up: 5 symbols give 2 + 1 = 3 masked.
        int invisible = (visible >> 1) + (visible & 1);
        visible -= invisible;
        // For "abcde": 2 remain visible, visibleTail = 1 kept at the start and visibleHead = 1
        // kept at the end, giving "a***e".
        int visibleHead = visible >> 1;
        int visibleTail = visibleHead + (visible & 1);
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < invisible; i++) sb.append(maskSymbol);
        return data.substring(0, visibleTail) + sb + data.substring(data.length() - visibleHead);
    }
    /**
     * Replaces all symbols between the visible head and tail by <code>substitute</code>.
     * @param data original data
     * @param substitute mask symbol
     * @param visibleLeft the number of symbols from the beginning of the string that should not be masked,
     *                          negative values are replaced by 0
     * @param visibleRight the number of symbols from the end of string that should not be masked,
     *                          negative values are replaced by 0
     * @return masked data strings like "a**b" or "12*********89"
     */
    public static String shadow(String data, char substitute, int visibleLeft, int visibleRight) {
        if(data == null) return null;
        int len = data.length();
        if(len < 1) return data;
        if(visibleLeft < 0) visibleLeft = 0;
        if(visibleRight < 0) visibleRight = 0;
        // Nothing is masked when the right part alone covers the whole string.
        if(visibleRight >= len) return data;
        char [] chars = data.toCharArray();
        // Masks nothing when visibleLeft reaches len - visibleRight; e.g. 12 symbols with 2 and 2
        // give "12********89".
        for(int i=visibleLeft,l=len-visibleRight; i<l; i++) chars[i] = substitute;
        data = new String(chars);
        return data;
    }

    public static String shadowAll(String str) {
        return shadowAll(str, '*');
    }

    /**
     * Result has the same length as str, all symbol.
     */
    public static String shadowAll(String str, char symbol) {
        if(str == null) return null;
        int len = str.length();
        if(len < 1) return str;
        char [] data = new char[len];
        for(int i=0; i<len; i++) data[i] = symbol;
        return new String(data);
    }
}
