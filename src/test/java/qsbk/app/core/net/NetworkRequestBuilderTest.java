/*
 * Tests the request builder against the test backend. Params and headers given by several calls
 * are merged, and later values win. Empty, null and unpaired params are dropped. On success the
 * handlers run in order: pre-execute, typed parse, JSON, finished. A request to an unknown path
 * reaches onFailed with its HTTP code and then onFinished. Backend.last returns the recorded call
 * for a URL.
 */
package qsbk.app.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import qsbk.app.core.net.response.ConfigResponse;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestBuilderTest {

    @Test
    public void requestSendsMergedParamsAndHeadersAndHandsTheParsedAnswerToEachHandler() throws Exception {
        Backend backend = Backend.startForApp();
        List<Object> events = new ArrayList<>();
        NetworkRequestBuilder.url(UrlConstants.LIVE_CONFIG)
                .params("page", "1", "", "x", "count", "10", "odd")
                .param("empty", null)
                .params(() -> Collections.singletonMap("count", "20"))
                .header("X-A", "1")
                .headers("X-A", "2", "X-B", "3")
                .onPreExecute(() -> events.add("pre"))
                .onSuccess((NetworkRequestBuilder.OnSuccessCallback) response ->
                        events.add(response.getResponse(new TypeReference<ConfigResponse>() {
                        })))
                .onSuccess((org.json.JSONObject json) -> events.add("json"))
                .onFailed((code, msg) -> events.add(code))
                .onFinished(() -> events.add("finished"))
                .request();
        Backend.waitFor(() -> events.contains("finished"));

        Backend.Call call = backend.last(UrlConstants.LIVE_CONFIG);
        assertEquals("1", call.param("page"));
        assertEquals("20", call.param("count"));
        assertFalse(call.params.containsKey("odd") || call.params.containsKey("") || call.params.containsKey("empty"));
        assertEquals("2", call.headers.get("x-a"));
        assertEquals("3", call.headers.get("x-b"));
        assertEquals("pre", events.get(0));
        ConfigResponse config = (ConfigResponse) events.get(1);
        // all_gift_data is keyed by long gift id, and background is an array whose second entry is
        // checked here.
        assertEquals("A rose", config.all_gift_data.get(1L).desc);
        assertEquals("#FFCC00", config.chat_effect.get(0).background[1]);
        assertEquals(List.of("json", "finished"), events.subList(2, 4));
    }

    @Test
    public void failureReachesOnFailedAndOnFinished() throws Exception {
        Backend.startForApp();
        List<Object> events = new ArrayList<>();
        // The backend answers this unserved path with 404.
        NetworkRequestBuilder.url(UrlConstants.getLiveDomain() + "/v1/live/none")
                .isSilent(true)
                .onSuccess((org.json.JSONObject json) -> events.add("success"))
                .onFailed((code, msg) -> events.add(code))
                .onFinished(() -> events.add("finished"))
                .request();
        Backend.waitFor(() -> events.contains("finished"));
        // The code reaches onFailed as the integer 404, the JSON success handler never runs, and
        // onFinished still follows.
        assertEquals(List.of(404, "finished"), events);
    }
}
