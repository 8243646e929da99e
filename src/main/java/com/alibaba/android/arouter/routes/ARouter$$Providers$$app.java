/*
 * Maps service interface names to provider routes so that ARouter can find a service by type. Each
 * entry repeats the path and group of the matching lremix or mremix group route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;

import java.util.Map;

/**
 * The app's services, by the interface they are looked up with.
 */
public class ARouter$$Providers$$app implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // Keyed by ARouter's own PathReplaceService interface name, which ARouter queries to
        // rewrite a path when a postcard is built from it.
        providers.put("com.alibaba.android.arouter.facade.service.PathReplaceService", RouteMeta.build(RouteType.PROVIDER,
                qsbk.app.core.arouter.ARouterPathReplaceService.class, "/mremix/service/path/replace", "mremix", null, -1, -2147483648));
        providers.put("qsbk.app.core.arouter.InnerRedirectService", RouteMeta.build(RouteType.PROVIDER,
                qsbk.app.live.arouter.ARouterInnerRedirectService.class, "/lremix/service/inner/redirect", "lremix", null, -1, -2147483648));
    }
}
