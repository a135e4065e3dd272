/*
 * Feeds raw replies to OnHttpResponseListenerImpl and records which callback of the wrapped
 * OnHttpResponseListener it calls. A JSON envelope with a code goes to onHttpSuccess with that
 * code, and with its data turned back into JSON text, or null when there is none. A transport
 * exception, a body that isn't JSON, or an envelope without a code goes to onHttpError with the
 * request code.
 */
package com.teltenex.gardepro.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alibaba.fastjson.JSON;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.model.Device;

import org.junit.Test;

import java.io.IOException;

public class OnHttpResponseListenerImplTest {

    /** Records the one callback the listener got. */
    private static class Recorder implements OnHttpResponseListener {
        Integer requestCode, resultCode;
        String result;
        Exception error;
        boolean failed;

        @Override
        public void onHttpSuccess(int requestCode, int resultCode, String result) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.result = result;
        }

        @Override
        public void onHttpError(int requestCode, Exception e) {
            this.requestCode = requestCode;
            this.error = e;
            failed = true;
        }
    }

    /**
     * Each call gets a fresh Recorder and listener, so each scenario sees only the callback for
     * its own reply.
     */
    private Recorder respond(int requestCode, String body, Exception e) {
        Recorder recorder = new Recorder();
        new OnHttpResponseListenerImpl(recorder).onHttpResponse(requestCode, body, e);
        return recorder;
    }

    @Test
    public void goodBodyGivesCodeAndDataAsText() {
        // The data array comes back as JSON text that parses into Device objects, so the listener
        // hands data on as a string, not as parsed models.
        Recorder r = respond(301, "{\"code\":23300,\"data\":[{\"id\":7,\"productCode\":\"P7\"}]}", null);
        assertEquals(Integer.valueOf(301), r.requestCode);
        assertEquals(Integer.valueOf(23300), r.resultCode);
        Device device = JSON.parseArray(r.result, Device.class).get(0);
        assertEquals(7, device.getId());
        assertEquals("P7", device.getProductCode());

        r = respond(200, "{\"code\":2200,\"data\":{\"token\":\"t\",\"userId\":5}}", null);
        assertEquals("t", JSON.parseObject(r.result).getString("token"));
    }

    @Test
    public void applicationErrorCodeStillReachesTheScreen() {
        // Code 2203 is not turned into an error: it arrives through onHttpSuccess with no data, so
        // the receiving screen has to judge what the code means.
        Recorder r = respond(200, "{\"code\":2203}", null);
        assertEquals(Integer.valueOf(2203), r.resultCode);
        assertNull(r.result);
    }

    @Test
    public void failedRequestOrBodyThatIsNotTheEnvelopeIsAnError() {
        IOException refused = new IOException("Failed to connect to /192.0.2.1");
        Recorder r = respond(301, null, refused);
        assertSame(refused, r.error);

        r = respond(403, "<html>502 Bad Gateway</html>", null);
        assertEquals(Integer.valueOf(403), r.requestCode);
        assertNotNull(r.error);

        // Valid JSON without a code field is still an error, and resultCode stays null because
        // onHttpSuccess is never called.
        r = respond(403, "{\"data\":1}", null);
        assertNotNull(r.error);
        assertNull(r.resultCode);
    }
}
