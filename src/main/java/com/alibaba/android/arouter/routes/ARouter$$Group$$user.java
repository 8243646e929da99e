/*
 * Registers the user group's three activity routes, for the login, user detail and auth screens,
 * none of them with typed parameters.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$user implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Each key repeats its path, and all three share group "user", which ARouter$$Root$$app
        // maps to this class.
        atlas.put("/user/login", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.me.login.ActionBarLoginActivity.class, "/user/login", "user",
                null, -1, -2147483648));
        atlas.put("/user/detail", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.me.profile.UserDetailActivity.class, "/user/detail", "user",
                null, -1, -2147483648));
        atlas.put("/user/auth", RouteMeta.build(RouteType.ACTIVITY, qsbk.app.me.profile.AuthActivity.class, "/user/auth", "user",
                null, -1, -2147483648));
    }
}
