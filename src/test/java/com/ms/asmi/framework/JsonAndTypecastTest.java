/*
 * Tests of the framework's JSON conversion, its case-insensitive HashMap, the Typecast helpers and
 * the reason-code exceptions. They pin down that a JSON round trip turns scalars into strings and
 * nested objects into HashMap, that lookup and removal ignore case while put does not merge keys,
 * and how reason codes turn into messages.
 */
package com.ms.asmi.framework;

import static org.junit.Assert.*;

import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.exception.RNormal;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.asmi.framework.util.Typecast;
import com.ms.iportal.AppTestCase;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class JsonAndTypecastTest extends AppTestCase {

    @Test
    public void jsonRoundTripKeepsNestedMapsAndLists() {
        HashMap in = new HashMap();
        in.put("count", 12);
        in.put("fee", new BigDecimal("1.50"));
        in.put("none", null);
        in.put("items", Arrays.asList(Map.of("Key", "值"), Arrays.asList(1, "s")));
        // Numbers come back as strings keeping their scale: 12 becomes "12" and 1.50 becomes
        // "1.50". A null value keeps its key.
        HashMap out = JsonUtils.str2map(JsonUtils.map2sjson(in));
        assertEquals("12", out.get("count"));
        assertEquals("1.50", out.get("fee"));
        assertTrue(out.containsKey("none"));
        List items = out.getList("items");
        // Objects inside lists come back as HashMaps, so "Key" is found as "KEY". List elements
        // are stringified in order.
        assertEquals("值", ((HashMap) items.get(0)).getString("KEY"));
        assertEquals(Arrays.asList("1", "s"), items.get(1));
        // Malformed JSON is reported as RException with key RWarn._999898.
        assertEquals(RWarn._999898, assertThrows(RException.class, () -> JsonUtils.str2map("{bad")).getKey());
    }

    @Test
    public void mapsLookUpIgnoringCaseAndConvertPageValues() {
        HashMap map = new HashMap();
        map.put("IsUpload", "0");
        map.put("requestCode", "12");
        map.put("bad", "x");
        map.put("paths", Arrays.asList(1, 2));
        // Lookup ignores case, and the stored "0" reads as false even with a default of true.
        assertFalse(map.getBoolean("isupload", true));
        assertEquals(Integer.valueOf(12), map.getInt("REQUESTCODE"));
        // A non-numeric string gives null instead of throwing.
        assertNull(map.getInt("bad"));
        assertEquals(Arrays.asList("1", "2"), map.getList("paths", String.class));
        map.remove("ISUPLOAD");
        assertFalse(map.containsKey("IsUpload"));
        // The base URL keeps the scheme, host, port and trailing slash. The session id is the
        // JSESSIONID value up to ';'.
        assertEquals("http://h:8/", Typecast.getBaseUrl("http://h:8/a/ajax.action"));
        assertEquals("AB12", Typecast.getJSessionId("Set-Cookie: JSESSIONID=AB12; Path=/"));
    }

    @Test
    public void reasonCodesCarryTheirTextAndCause() {
        // The code's text takes the argument in its placeholder; an RNormal built from an
        // exception takes that exception's message.
        assertEquals("插件[A1]不存在", new RWarn(RWarn._999797, "A1").getMessage());
        assertEquals("io", new RNormal("770001", new IOException("io")).getMessage());
        assertEquals("成功", RException.format(RException._000000));
    }

    @Test
    public void mapsKeepOneEntryPerKeyAndRemoveOnlyStoredKeys() {
        HashMap map = new HashMap();
        // A null key is allowed, and removing an absent key changes nothing.
        map.put(null, "n");
        map.remove("absent");
        assertEquals("n", map.getObject(null));
        map.put("Id", 1);
        map.put("ID", 2);
        // put does not fold case, so "Id" and "ID" stay two entries; remove("id") then deletes
        // only one of them.
        assertEquals(2, map.size());
        map.remove("id");
        assertEquals(1, map.size());
    }

    public static class Page {
        int offset;

        public void setOffset(int offset) {
            // The setter is what receives the converted value.
            this.offset = offset;
        }
    }

    @Test
    public void setsOfMapsBecomeBeansWithEveryProperty() {
        // The string "5" is converted to the int the setter takes.
        Set<Page> pages = Typecast.getSet(Set.of(Map.of("offset", "5")), Page.class);
        assertEquals(5, pages.iterator().next().offset);
    }
}
