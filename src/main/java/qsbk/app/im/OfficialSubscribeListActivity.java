package qsbk.app.im;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.me.settings.privacy.BlacklistActivity;

/**
 * The official accounts the user can subscribe to, by name, from the server.
 */
public class OfficialSubscribeListActivity extends BlacklistActivity {

    @Override
    protected String getCustomTitle() {
        return "官方号";
    }

    @Override
    protected String getListUrl() {
        return UrlConstants.OFFICIAL_SUBSCRIBE_LIST;
    }
}
