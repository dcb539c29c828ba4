/*
 * Converts between byte arrays and standard Base64 text, using '+', '/' and '=' padding. encode
 * walks the input three bytes at a time and appends the four characters that encodeBlock builds
 * from each group, with getChar mapping each 6-bit value to a character. decode reverses this four
 * characters at a time through getValue, and sizes its output from the text length less the
 * trailing '=' count.
 */
package com.elvovia.custom;

public class Base64 {
    public static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<data.length;) {
            sb.append(encodeBlock(data, i));
            i += 3;
        }
        return sb.toString();
    }

    protected static char[] encodeBlock(byte[] raw, int offset) {
        int block = 0;
        // slack counts the bytes after offset, so end is 2 for a full group; for "M" alone slack
        // is 0, only raw[offset] is read and the result is "TQ==".
        int slack = raw.length-offset-1;
        int end = (slack >= 2) ? 2 : slack;
        for (int i=0;i<=end;i++) {
            byte b = raw[offset+i];
            // Maps a negative byte into 0..255 so no sign bits spread into the block, e.g. -1
            // becomes 255.
            int neuter = (b < 0) ? b + 256 : b;
            block += neuter << (8*(2-i));
        }
        char[] base64 = new char[4];
        for (int i=0;i<4;i++) {
            int sixbit = (block >>> (6*(3-i))) & 0x3f;
            base64[i] = getChar(sixbit);
        }
        if (slack < 1) base64[2] = '=';
        if (slack < 2) base64[3] = '=';
        return base64;
    }

    public static byte[] decode(String s) {
        int pad = 0;
        // Input must be non-empty and a multiple of four characters; for "TWE=" pad is 1 and the
        // output holds 4*6/8-1 = 2 bytes.
        for (int i=s.length()-1;s.charAt(i) == '=';i--) pad++;
        byte[] raw = new byte[s.length()*6/8 - pad];

        for (int i=0, j=0;i<s.length();i+=4, j+=3) {
            int block = (getValue(s.charAt(i)) << 18)
                    + (getValue(s.charAt(i+1)) << 12)
                    + (getValue(s.charAt(i+2)) << 6)
                    + (getValue(s.charAt(i+3)));
            for (int k=0;k<3;k++) {
                // Stops at the array end, so the zero bits that getValue gives for '=' are never
                // written.
                if (j+k>=raw.length) break;
                raw[j+k] = (byte)((block >> (8*(2-k))) & 0xff);
            }
        }
        return raw;
    }

    protected static char getChar(int sixBit) {
        if (sixBit >= 0 && sixBit <= 25) return (char)(sixBit + 65);
        if (sixBit >= 26 && sixBit <= 51) return (char)(sixBit - 26 + 97);
        if (sixBit >= 52 && sixBit <= 61) return (char)(sixBit - 52 + 48);
        if (sixBit == 62) return '+';
        if (sixBit == 63) return '/';
        return '?';
    }

    protected static int getValue(char c) {
        if (c >= 'A' && c <= 'Z') return c - 65;
        if (c >= 'a' && c <= 'z') return c - 97 + 26;
        if (c >= '0' && c <= '9') return c - 48 + 52;
        if (c == '+') return 62;
        if (c == '/') return 63;
        if (c == '=') return 0;
        return -1;
    }

}
