/*
 * Hands ARouter its two route interceptors, keyed by priority. ARouter keeps them sorted by key,
 * so the one at 3 runs before the one at 8 when a navigation passes through interceptors.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;

import java.util.Map;

/**
 * The app's route interceptors, by priority.
 */
public class ARouter$$Interceptors$$app implements IInterceptorGroup {
    @Override
    public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
        interceptors.put(3, qsbk.app.live.arouter.OneVsOneInterceptor.class);
        interceptors.put(8, qsbk.app.live.arouter.LiveInterceptor.class);
    }
}
