/*
 * Registers the path-replace service as a provider route in group mremix. ARouter$$Providers$$app
 * also files this class under ARouter's PathReplaceService interface, through which ARouter can
 * rewrite paths before routing them.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$mremix implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/mremix/service/path/replace", RouteMeta.build(RouteType.PROVIDER, qsbk.app.core.arouter.ARouterPathReplaceService.class,
                "/mremix/service/path/replace", "mremix", null, -1, -2147483648));
    }
}
