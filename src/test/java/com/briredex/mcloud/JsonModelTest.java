/*
 * Covers the JSON, CBOR and time layers through the data model. A model read from text, bytes or a
 * Jackson tree must write back unchanged, compact or indented, unknown members included. It also
 * pins unsigned CBOR integers, the date encodings and log masking; transaction builds the sample
 * record that the QR test reuses.
 */
package com.briredex.mcloud;

import static org.junit.Assert.*;

import com.briredex.mcloud.cbor.Cbor;
import com.briredex.mcloud.cbor.CborInput;
import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonNodeInput;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.PrettyJsonOutput;
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.jlog.JsonLog;
import com.briredex.mcloud.time.Temporenc;
import com.briredex.mcloud.types.basic.Amount;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.basic.LocatorIdType;
import com.briredex.mcloud.types.data.authenticate.AuthTransactionType;
import com.briredex.mcloud.types.data.authenticate.TransactionAuthData;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Iterator;
import org.junit.Test;

public class JsonModelTest {

    private static final byte[] ID = {(byte) 0xfb, (byte) 0xff, 0x01, 0x7e};

    @Test
    public void modelRoundTripsThroughJsonKeepingUnknownMembers() throws Exception {
        // extra is unknown to LocatorId, and its array mixes numbers, a boolean, null and an
        // escaped quote, so keeping it verbatim is a real test.
        String json = "{\"idType\":\"SESSION\",\"id\":\"-_8Bfg\",\"extra\":{\"a\":[1,2.5,true,null,\"x\\\"y\"]}}";
        LocatorId id = new LocatorId(new JsonSource(json));
        assertEquals(LocatorIdType.SESSION, id.getIdType());
        assertArrayEquals(ID, id.getId());
        // Output must equal the input character for character, member order included, both from
        // the model and after a pass through bytes.
        assertEquals(json, JsonOutput.toString(id));
        assertEquals(json, JsonOutput.toString(new LocatorId(new JsonSource(JsonOutput.toBytes(id)))));
        // toString is a separate rendering that lists unknown members under a "_More" key.
        assertTrue(id.toString().contains("\"_More\": { \"extra\":"));
    }

    @Test
    public void nullAndMissingRequiredMember() {
        // A JSON null, even among blanks, gives null from from rather than an empty model.
        assertNull(LocatorId.from(new JsonSource(" null ")));
        try {
            // Construction accepts the missing idType; only validate reports it, by name.
            new LocatorId(new JsonSource("{\"id\":\"AQ\"}")).validate();
            fail();
        } catch (PropertyMissingException e) {
            assertEquals("idType", e.getName());
        } catch (Exception e) {
            fail(e.toString());
        }
        try {
            // The JsonSource constructor itself rejects malformed text, before any model reads it.
            new JsonSource("{\"idType\":}");
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void cborRoundTrip() {
        TransactionAuthData data = transaction();
        byte[] cbor = Cbor.toBytes(data);
        assertEquals(data, Cbor.fromBytes(cbor, TransactionAuthData.class));
    }

    @Test
    public void cborFourByteArgumentIsUnsigned() {
        // Each hex string is one CBOR unsigned integer with a four-byte argument. All ones must
        // read as 4294967295, not -1.
        assertEquals(4294967295L, cbor("1affffffff").asLong());
        assertEquals(2147483648L, cbor("1a80000000").asLong());
        try {
            // 2147483648 is one past Integer.MAX_VALUE, so asInt must throw rather than wrap to a
            // negative.
            cbor("1a80000000").asInt();
            fail();
        } catch (RuntimeException expected) {
        }
    }

    private static CborValue cbor(String hex) {
        // Decodes the hex and returns its first value, failing the test if the input yields none.
        Iterator<CborValue> values = new CborInput(JsonSource.fromHex(hex)).decode();
        assertTrue(values.hasNext());
        return values.next();
    }

    @Test
    public void prettyOutputIndents() {
        LocatorId id = new LocatorId(LocatorIdType.APP_ID, ID);
        // Indent 2 puts each member on its own line with ": " after the name, while compact output
        // has no whitespace.
        assertEquals("{\n  \"idType\": \"APP_ID\",\n  \"id\": \"-_8Bfg\"\n}", PrettyJsonOutput.toString(id, 2));
        assertEquals("{\"idType\":\"APP_ID\",\"id\":\"-_8Bfg\"}", JsonOutput.toString(id));
    }

    @Test
    public void temporencAndJsonDateTime() {
        LocalDate date = LocalDate.of(2026, 12, 16);
        assertEquals(date, Temporenc.dateFromBytes(Temporenc.dateToBytes(date)));
        ZonedDateTime time = ZonedDateTime.of(2026, 12, 16, 10, 30, 5, 123_000_000, ZoneOffset.ofHours(2));
        assertEquals(time.toInstant(), Temporenc.fromBytesWithMs(Temporenc.toBytesWithMs(time)).toInstant());
        Calendar cal = JsonDateTime.toCalendar("2026-12-16T10:30:05.250+02:00");
        // The text says .250 where time has 123 ms, so the expected instant is time's minus 123
        // plus 250.
        assertEquals(time.toInstant().toEpochMilli() - 123 + 250, cal.getTimeInMillis());
        assertEquals(cal.getTimeInMillis(), JsonDateTime.toCalendar(JsonDateTime.format(cal, true)).getTimeInMillis());
    }

    @Test
    public void jsonDateTimeFractionIsAFractionOfASecond() {
        long base = Instant.parse("2026-03-01T10:00:00Z").toEpochMilli();
        // ".5" is half a second, 500 ms, not 5 ms, and digits past the millisecond still leave
        // 123.
        assertEquals(base + 500, JsonDateTime.toCalendar("2026-03-01T10:00:00.5Z").getTimeInMillis());
        assertEquals(base + 123, JsonDateTime.toCalendar("2026-03-01T10:00:00.123456Z").getTimeInMillis());
    }

    @Test
    public void jsonLogMasks() {
        assertEquals("a***e", JsonLog.shadow("abcde"));
        // The plain form keeps the first and last characters. This one keeps 2 at each end of the
        // 12 digits and masks the other 8 with the given character.
        assertEquals("12********89", JsonLog.shadow("123456789089", '*', 2, 2));
        assertEquals("****", JsonLog.shadowAll("abcd"));
    }

    @Test
    public void jsonNodeInputReadsJacksonTree() throws Exception {
        String json = "{\"type\":\"PAYMENT\",\"amount\":{\"value\":1250,\"curr\":\"EUR\",\"exp\":2},\"subject\":\"Shop\"}";
        JsonAny input = new JsonNodeInput(new ObjectMapper().readTree(json));
        TransactionAuthData data = new TransactionAuthData(input);
        assertEquals(AuthTransactionType.PAYMENT, data.getType());
        assertEquals(Long.valueOf(1250), data.getAmount().getValue());
        assertEquals("Shop", data.getSubject());
    }

    static TransactionAuthData transaction() {
        // A calendar with a fixed offset keeps the record the same on every run, and null fills
        // the arguments left unset. It is package-private so AmaUtilsTest can reuse it.
        Calendar when = JsonDateTime.toCalendar("2026-12-16T10:30:05+02:00");
        return new TransactionAuthData(AuthTransactionType.PAYMENT, ID, new Amount(1250L, "EUR", (short) 2),
                "Shop", "Example Ltd", "4111********1111", null, when, "https://shop.example/back", null, null, null, null);
    }
}
