package qsbk.app.core.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Opens the in-app page that a server-given jump type and its parameters name.
 */
public interface InnerRedirectService extends IProvider {

    void innerRedirect(int jumpType, String jumpParams);
}
