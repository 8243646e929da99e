/*
 * Registers the family group's single route, which leads to the family rank activity with no typed
 * parameters. ARouter adds it to the atlas when it loads this group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$family implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/family/list", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.live.ui.family.FamilyRankActivity.class, "/family/list", "family",
                null, -1, -2147483648));
    }
}
