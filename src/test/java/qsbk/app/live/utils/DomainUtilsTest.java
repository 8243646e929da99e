/*
 * Checks that DomainUtils.refreshDomain takes the domains the server returns: the stub's domain
 * object is replaced with one that moves api, live and static to a localhost form of the stub URL
 * and leaves out pay. The test then waits until UrlConstants reports the new api domain and checks
 * each domain. The finally block restores the seed object and resets the three domains, so later
 * tests reach the stub at its usual address.
 */
package qsbk.app.live.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import qsbk.app.core.net.UrlConstants;

@RunWith(RobolectricTestRunner.class)
public class DomainUtilsTest {

    @Test
    public void refreshReplacesTheFetchedDomainsAndKeepsAMissingOne() throws Exception {
        Backend backend = Backend.startForApp();
        JSONObject seed = backend.state.getJSONObject("domain");
        String moved = backend.url().replace("127.0.0.1", "localhost");
        // the server moves every domain but pay
        backend.state.put("domain", new JSONObject().put("api", moved).put("live", moved).put("static", moved));
        try {
            DomainUtils.refreshDomain();
            // The refresh completes asynchronously; the api domain is the signal that the response
            // was applied.
            Backend.waitFor(() -> UrlConstants.getApiDomain().contains("localhost"));

            assertEquals(moved, UrlConstants.getApiDomain());
            assertEquals(moved, UrlConstants.getLiveDomain());
            assertEquals(moved, UrlConstants.getStaticDomain());
            // Pay was absent from the response, so it keeps the stub's address.
            assertEquals(backend.url(), UrlConstants.getPayDomain());
            // LIVE_CONFIG reads as the moved domain plus its path, so this URL follows the
            // refresh.
            assertEquals(moved + "/v1/live/config", UrlConstants.LIVE_CONFIG);
        } finally {
            backend.state.put("domain", seed);
            UrlConstants.setApiDomain(backend.url());
            UrlConstants.setLiveDomain(backend.url());
            UrlConstants.setStaticDomain(backend.url());
        }
    }
}
