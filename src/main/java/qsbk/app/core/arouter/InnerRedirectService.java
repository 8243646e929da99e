package qsbk.app.core.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Opens the screen a server-given jump names: a jump type and its parameter.
 */
public interface InnerRedirectService extends IProvider {
    void innerRedirect(int jumpType, String jumpParams);
}
