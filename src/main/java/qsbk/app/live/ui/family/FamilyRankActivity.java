/*
 * Hosts the family ranking fragment in its layout's container under a titled bar.
 */
package qsbk.app.live.ui.family;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

/**
 * The weekly family ranking (FamilyRankFragment) under a title bar.
 */
@Route(path = ARouterConstants.Path.Family.LIST)
public class FamilyRankActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_rank;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.family_rank));
    }

    @Override
    protected void initData() {
        // The container is filled only when empty, so a fragment the system restored after
        // recreation is not joined by a second copy. commitNow adds the fragment at once rather
        // than later.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, new FamilyRankFragment()).commitNow();
        }
    }
}
