/*
 * Checks that Request.getStringMap keeps each '=' after the first in a value (sign=YQ== gives
 * YQ==), tolerates a bare '=', and maps a bare key to an empty string.
 */
package com.obnedor.server.server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Test
    public void queryValuesKeepTheirEqualsSigns() {
        Map<String, String> query = Request.getStringMap("sign=YQ==&=&a");
        assertEquals("YQ==", query.get("sign"));
        assertEquals("", query.get("a"));
    }
}
