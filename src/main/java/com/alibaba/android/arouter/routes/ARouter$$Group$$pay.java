/*
 * Registers the pay group's one route: /pay/recharge leads to the recharge activity, with no typed
 * parameters, priority -1 and extra flags Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$pay implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/pay/recharge", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.pay.RechargeActivity.class, "/pay/recharge", "pay",
                null, -1, -2147483648));
    }
}
