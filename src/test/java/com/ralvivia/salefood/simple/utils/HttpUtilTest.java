package com.ralvivia.salefood.simple.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

/** CollectionMoneyActivity reads type a, record b and stall c from a scanned receipt code. */
public class HttpUtilTest {

    @Test
    public void parseUrlReadsTheQueryOfAScannedCode() {
        // the code printed on receipts (BluetoothGprintUIUtil)
        Map<String, String> params = HttpUtil.parseUrl(UrlUtil.QRCODE_SXFAGG_URL + "?b=1024&a=1&c=7").params;
        assertEquals(3, params.size());
        assertEquals("1", params.get("a"));
        assertEquals("1024", params.get("b"));
        assertEquals("7", params.get("c"));

        // Text without a query gives null params, not an empty map; an empty query after '?' does
        // too.
        assertNull(HttpUtil.parseUrl("some text without a query").params);
        assertNull(HttpUtil.parseUrl("https://example.com/pay?").params);
    }
}
