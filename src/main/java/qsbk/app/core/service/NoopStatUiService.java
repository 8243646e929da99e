package qsbk.app.core.service;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

import java.util.List;

/**
 * A stat backend that tracks no pages or banners: those hooks do nothing, the events are the subclass's.
 */
public abstract class NoopStatUiService implements StatService {

    @Override
    public void setPageName(Activity activity, String name) {
    }

    @Override
    public void setPageVariable(Activity activity, JSONObject variable) {
    }

    @Override
    public void trackBanner(View banner, List<String> pageName) {
    }
}
