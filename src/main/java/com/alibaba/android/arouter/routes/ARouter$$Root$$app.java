/*
 * Maps each group name to the class that fills that group's routes, so ARouter loads a group only
 * when one of its paths is first used. QsbkApp.initRouter registers this class by its name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The app's route groups, in the form arouter-compiler writes them (it can't run in this build).
 */
public class ARouter$$Root$$app implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        // Each key must equal the group given in that class's RouteMeta entries and the first
        // segment of its paths; otherwise lookups miss the group.
        routes.put("home", ARouter$$Group$$home.class);
        routes.put("mremix", ARouter$$Group$$mremix.class);
        routes.put("lremix", ARouter$$Group$$lremix.class);
        routes.put("live", ARouter$$Group$$live.class);
        routes.put("ovo", ARouter$$Group$$ovo.class);
        routes.put("pay", ARouter$$Group$$pay.class);
        routes.put("family", ARouter$$Group$$family.class);
        routes.put("user", ARouter$$Group$$user.class);
        routes.put("web", ARouter$$Group$$web.class);
    }
}
