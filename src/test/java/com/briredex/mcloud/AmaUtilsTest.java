/*
 * Exercises the authentication helpers: counter-based one-time codes, the transaction QR encoding
 * with its date and amount text, and the tag-length-value buffer with its variable-length integers
 * and checksum. Each test writes with one helper and reads back with its counterpart, then alters
 * one input to show it is refused.
 */
package com.briredex.mcloud;

import static org.junit.Assert.*;

import com.briredex.mcloud.authenticate.ama.utils.OtpUtils;
import com.briredex.mcloud.authenticate.ama.utils.QrCodeOw3;
import com.briredex.mcloud.authenticate.ama.utils.QrCrc;
import com.briredex.mcloud.authenticate.ama.utils.TlvBuffer;
import com.briredex.mcloud.authenticate.ama.utils.VarInt;
import com.briredex.mcloud.types.data.authenticate.TransactionAuthData;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;

public class AmaUtilsTest {

    private static final byte[] KEY = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] CHALLENGE = {1, 2, 3, 4, 5};

    @Test
    public void otpVerifiesAtItsCounterOnly() {
        String otp = OtpUtils.generateOTP(KEY, 0x105, CHALLENGE);
        // Verification searches forward from start counter 0x100 and returns the counter it
        // matched, 0x105, five steps on.
        assertEquals(0x105, OtpUtils.verifyOTP(KEY, 0x100, CHALLENGE, otp));
        assertEquals(-1, OtpUtils.verifyOTP(KEY, 0x100, new byte[] {9}, otp));
        // A code made at the start counter itself is refused, so the search begins above it.
        assertEquals(-1, OtpUtils.verifyOTP(KEY, 0x100, CHALLENGE, OtpUtils.generateOTP(KEY, 0x100, CHALLENGE)));
        assertNull(OtpUtils.generateOTP(KEY, 0, CHALLENGE));
        // Codes are decimal digits, and the biometric flag given at generation can be read back
        // from the number.
        assertTrue(OtpUtils.isBiometric(Long.parseLong(OtpUtils.generateOTP(KEY, 7, CHALLENGE, true))));
        assertFalse(OtpUtils.isBiometric(Long.parseLong(OtpUtils.generateOTP(KEY, 7, CHALLENGE, false))));
    }

    @Test
    public void qrCodeDecodesWhatItEncodedAndRefusesABadCrc() {
        TransactionAuthData data = JsonModelTest.transaction();
        byte[] qr = QrCodeOw3.encodeQr(data);
        assertTrue(QrCodeOw3.isSupportedVersion(qr));
        TransactionAuthData back = QrCodeOw3.decodeQrCode(qr);
        assertEquals(data.getType(), back.getType());
        assertArrayEquals(data.getId(), back.getId());
        assertEquals(data.getAmount(), back.getAmount());
        assertEquals(data.getPan(), back.getPan());
        assertEquals(data.getDateTime().getTimeInMillis(), back.getDateTime().getTimeInMillis());
        // Exponent 2 puts the point two digits from the right, so 1250 becomes 12.50.
        assertEquals("12.50", QrCodeOw3.formatAmount(1250, (short) 2));
        // Flipping the low bit of the last byte must make decoding return null, not a record with
        // wrong fields.
        qr[qr.length - 1] ^= 1;
        assertNull(QrCodeOw3.decodeQrCode(qr));
    }

    @Test
    public void qrDateKeepsItsOwnOffsetInTheDevicesSummerTime() {
        TimeZone saved = TimeZone.getDefault();
        // The default zone moves to one in summer time, so using the device's offset instead of
        // the string's would give a different instant. The finally block restores it for later
        // tests in the same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Sofia"));
        try {
            Calendar when = QrCodeOw3.decodeCalendar("20250715101500+0300");
            // The text carries +0300, so 10:15 there is 07:15 UTC whatever the default zone is.
            assertEquals(Instant.parse("2025-07-15T07:15:00Z").toEpochMilli(), when.getTimeInMillis());
            Calendar local = Calendar.getInstance();
            local.setTimeInMillis(when.getTimeInMillis());
            assertEquals(when.getTimeInMillis(), QrCodeOw3.decodeCalendar(QrCodeOw3.encodeDateTime(local)).getTimeInMillis());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void tlvVarIntAndCrc() {
        // The buffer starts at only 4 bytes, so it must grow to hold both records.
        TlvBuffer b = TlvBuffer.alloc(4);
        b.appendVarTLV(300, "hello");
        b.appendVarTLV(2, new byte[] {7});
        TlvBuffer r = TlvBuffer.wrap(b.toBytes());
        // Records read back as tag, length, value: 300, 5, "hello", then 2, 1, the byte 7, and
        // nothing is left over.
        assertEquals(300, r.readVarInt());
        assertEquals(5, r.readVarInt());
        assertEquals("hello", r.readString(5));
        assertEquals(2, r.readVarInt());
        assertEquals(1, r.readVarInt());
        assertEquals(7, r.readByte());
        assertEquals(0, r.available());
        byte[] v = VarInt.makeInt(70000);
        assertEquals(VarInt.sizeInt(70000), v.length);
        assertEquals(70000, new VarInt().readInt(v, 0));
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals(QrCrc.generate(data), QrCrc.generate(data, 0, data.length));
        // Leaving out the first byte must change the checksum, so the offset and length are
        // honoured.
        assertNotEquals(QrCrc.generate(data), QrCrc.generate(data, 1, data.length - 1));
    }
}
