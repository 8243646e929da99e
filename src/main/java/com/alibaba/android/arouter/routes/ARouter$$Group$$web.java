/*
 * Registers the two web routes, a plain page and a full-screen page, keyed by paths from
 * ARouterConstants.Path.Web. Both declare a "url" parameter with type code 8.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.arouter.ARouterConstants;

public class ARouter$$Group$$web implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // SimpleWebActivity reads the same "url" key through EXTRA_URL. These paths must start
        // with /web so that the group ARouter derives from a path matches the "web" key in
        // ARouter$$Root$$app.
        atlas.put(ARouterConstants.Path.Web.COMMON, RouteMeta.build(RouteType.ACTIVITY, qsbk.app.activity.SimpleWebActivity.class, ARouterConstants.Path.Web.COMMON, "web",
                new HashMap<String, Integer>() {{ put("url", 8); }}, -1, -2147483648));
        atlas.put(ARouterConstants.Path.Web.FULL, RouteMeta.build(RouteType.ACTIVITY, qsbk.app.core.web.ui.FullScreenWebActivity.class, ARouterConstants.Path.Web.FULL, "web",
                new HashMap<String, Integer>() {{ put("url", 8); }}, -1, -2147483648));
    }
}
