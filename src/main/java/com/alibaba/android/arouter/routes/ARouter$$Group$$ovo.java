/*
 * Adds the ovo group's three activity routes to the atlas when ARouter loads the group on first
 * use of an /ovo path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$ovo implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Only the detail route declares a parameter, "id" with type code 8. The new and privilege
        // routes take none.
        atlas.put("/ovo/detail", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.live.ui.ovo.OneVsOneUserActivity.class, "/ovo/detail", "ovo",
                new HashMap<String, Integer>() {{ put("id", 8); }}, -1, -2147483648));
        atlas.put("/ovo/new", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.live.ui.ovo.OneVsOneAnchorActivity.class, "/ovo/new", "ovo",
                null, -1, -2147483648));
        atlas.put("/ovo/privilege", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.live.ui.ovo.OneVsOnePrivilegeActivity.class, "/ovo/privilege", "ovo",
                null, -1, -2147483648));
    }
}
