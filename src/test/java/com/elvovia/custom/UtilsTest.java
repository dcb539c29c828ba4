/*
 * Checks Utils tick conversion, md5 and the Base64 codec against fixed values.
 */
package com.elvovia.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Date;

public class UtilsTest {

    @Test
    public void ticksCountHundredNanosecondsFromYearOne() {
        // Date(0) maps to this tick count; one millisecond later adds 10000 ticks, as the next
        // line shows, and a round trip must give the same date back.
        assertEquals(621355968000000000L, (long) Utils.convertLongFromDate(new Date(0)));
        assertEquals(new Date(1), Utils.getDateFromTicks("621355968000010000"));
        Date date = new Date(1700000000000L);
        assertEquals(date, Utils.getDateFromTicks("" + Utils.convertLongFromDate(date)));
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.md5("a"));
        // Fixed digests, including leading zeros in lower-case hex and the digest of an empty
        // string.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
    }

    @Test
    public void base64PadsShortBlocksAndDecodesThemBack() {
        // Three bytes give four characters, two bytes give one '=' and one byte gives two; four
        // bytes need a second block.
        String[][] cases = {{"Man", "TWFu"}, {"Ma", "TWE="}, {"M", "TQ=="}, {"Many", "TWFueQ=="}};
        for (String[] c : cases) {
            assertEquals(c[1], Base64.encode(c[0].getBytes(StandardCharsets.US_ASCII)));
            assertEquals(c[0], new String(Base64.decode(c[1]), StandardCharsets.US_ASCII));
        }
        // Bytes above 127 are negative in Java, so this checks they encode and decode without sign
        // errors.
        byte[] high = {(byte) 0xff, (byte) 0xfe};
        assertEquals("//4=", Base64.encode(high));
        assertArrayEquals(high, Base64.decode("//4="));
    }
}
