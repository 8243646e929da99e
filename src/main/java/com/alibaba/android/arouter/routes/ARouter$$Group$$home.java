/*
 * Adds the home group's one route, the tab screen, to the atlas when ARouter loads the group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$home implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The parameter map declares a "tab" extra with type code 8 for ARouter to inject.
        // Priority is -1 and the extra flags are Integer.MIN_VALUE.
        atlas.put("/home/tab", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.activity.MainActivity.class, "/home/tab", "home",
                new HashMap<String, Integer>() {{ put("tab", 8); }}, -1, -2147483648));
    }
}
