/*
 * Fills the atlas with the live group's seven activity routes when ARouter first needs a path
 * under /live. Each key repeats the path given to RouteMeta. The group name "live" must match the
 * key that ARouter$$Root$$app files this class under.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$live implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Declares a "mall_tab" parameter with type code 3, which ARouter can inject into the
        // store screen.
        atlas.put("/live/store", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.live.ui.bag.MarketActivity.class, "/live/store", "live",
                new HashMap<String, Integer>() {{ put("mall_tab", 3); }}, -1, -2147483648));
        atlas.put("/live/bag", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.live.ui.bag.BagActivity.class, "/live/bag", "live",
                null, -1, -2147483648));
        atlas.put("/live/detail", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.live.ui.LivePullActivity.class, "/live/detail", "live", null, -1, -2147483648));
        atlas.put("/live/cover", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.live.ui.cover.LiveCoverActivity.class, "/live/cover", "live", null, -1, -2147483648));
        // The path has three segments but stays in group "live", its first segment. It declares a
        // "familyId" parameter with type code 4.
        atlas.put("/live/family/detail", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.live.ui.family.FamilyDetailActivity.class, "/live/family/detail", "live",
                new HashMap<String, Integer>() {{ put("familyId", 4); }}, -1, -2147483648));
        atlas.put("/live/gender/picker", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.live.ui.GenderPickerActivity.class, "/live/gender/picker", "live", null, -1, -2147483648));
        atlas.put("/live/new", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.live.ui.LivePushActivity.class, "/live/new", "live", null, -1, -2147483648));
    }
}
