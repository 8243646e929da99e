/*
 * Registers the lremix group's provider route, the inner-redirect service. ARouter$$Providers$$app
 * points at the same path and group, so lookup by path and lookup by interface reach one service
 * class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$lremix implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/lremix/service/inner/redirect", RouteMeta.build(RouteType.PROVIDER, qsbk.app.live.arouter.ARouterInnerRedirectService.class,
                "/lremix/service/inner/redirect", "lremix", null, -1, -2147483648));
    }
}
