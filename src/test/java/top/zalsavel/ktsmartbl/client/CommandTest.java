/*
 * Checks the byte frames that Command builds: header 0x55 0xAA, a length byte, the payload, a
 * check byte and trailer 0x0D 0x0A. It also checks that parseCommandData returns just the payload,
 * or an empty array for a malformed frame. The second test decodes the clock frame and bounds it
 * between two readings of the local time.
 */
package top.zalsavel.ktsmartbl.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class CommandTest {

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void framesChecksAndParsesCommands() {
        // Each expected check byte is the complement of the low byte of length plus payload. For
        // example 0x02+0x01+0x01=0x04 gives 0xFB, and 0x01+0x21=0x22 gives 0xDD.
        assertArrayEquals(bytes(0x55, 0xAA, 0x02, 0x01, 0x01, 0xFB, 0x0D, 0x0A), Command.getTurn_On());
        assertArrayEquals(bytes(0x55, 0xAA, 0x01, 0x21, 0xDD, 0x0D, 0x0A), Command.getReadDeviceStatusInfo());
        assertArrayEquals(bytes(0x55, 0xAA, 0x04, 0x10, 0x01, 0x12, 0x1C, 0xBC, 0x0D, 0x0A),
                Command.setIndoorWarmSetting(1, 18, 28));
        // The payload is 0x19 and status 1, then year 2026 as 0x07 0xEA (high byte first), month
        // 12 unchanged, day 0x18=24, 7 and 0x1E=30.
        assertArrayEquals(bytes(0x19, 0x01, 0x07, 0xEA, 0x0C, 0x18, 0x07, 0x1E),
                CommandUtil.parseCommandData(Command.setTimingStartingUp(1, 2026, 12, 24, 7, 30)));

        // The check byte 0x00 here is wrong yet the payload still parses, so parseCommandData does
        // not verify it; the heater's serve loop checks it separately.
        assertArrayEquals(bytes(0xFE, 0x01), CommandUtil.parseCommandData(bytes(0x55, 0xAA, 0x02, 0xFE, 0x01, 0x00, 0x0D, 0x0A)));
        // wrong header, wrong trailer, a length past the frame, no payload
        assertEquals(0, CommandUtil.parseCommandData(bytes(0x55, 0xAB, 0x02, 0xFE, 0x01, 0x00, 0x0D, 0x0A)).length);
        assertEquals(0, CommandUtil.parseCommandData(bytes(0x55, 0xAA, 0x02, 0xFE, 0x01, 0x00, 0x0D, 0x0B)).length);
        // A length of 3 would make the payload run into the check and trailer bytes, so the frame
        // is rejected.
        assertEquals(0, CommandUtil.parseCommandData(bytes(0x55, 0xAA, 0x03, 0xFE, 0x01, 0x00, 0x0D, 0x0A)).length);
        assertEquals(0, CommandUtil.parseCommandData(bytes(0x55, 0xAA, 0x00, 0x00, 0x0D, 0x0A)).length);
    }

    @Test
    public void clockFrameCarriesTheTimeItWasSent() {
        Calendar before = Calendar.getInstance();
        byte[] clock = CommandUtil.parseCommandData(Command.setCurrentDateTime());
        Calendar after = Calendar.getInstance();
        // One command byte 0x1B plus seven date bytes.
        assertEquals(8, clock.length);
        assertEquals(0x1B, clock[0]);
        Calendar sent = Calendar.getInstance();
        sent.clear();
        // The year is rebuilt high byte first, for example 0x07,0xEA gives 2026. The month is sent
        // 1-based while Calendar counts from 0, hence the minus one.
        sent.set(((clock[1] & 0xFF) << 8) | (clock[2] & 0xFF), clock[3] - 1, clock[4], clock[5], clock[6], clock[7]);
        // The frame only carries whole seconds, so before loses its milliseconds. Otherwise a
        // clock sent in the same second could compare below it.
        before.set(Calendar.MILLISECOND, 0);
        long time = sent.getTimeInMillis();
        org.junit.Assert.assertTrue(time >= before.getTimeInMillis() && time <= after.getTimeInMillis());
    }
}
