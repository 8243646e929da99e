package qsbk.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.R;
import qsbk.app.activity.base.ActivityLifecycleController;
import qsbk.app.adolescent.AdolescentModeForbiddenFragment;
import qsbk.app.adolescent.AdolescentModeManager;
import qsbk.app.adolescent.AdolescentModeRemindDialog;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.GiftResSync;
import qsbk.app.core.utils.NobleUtil;
import qsbk.app.qarticle.adolescent.AdolescentTabFragment;
import qsbk.app.live.ui.list.LiveTabFragment;
import qsbk.app.me.profile.ProfileFragment;

/**
 * The launcher: a tab bar over the tab contents. The string extra "tab" picks the tab; the boolean extra "tag_exit"
 * closes the app. While adolescent mode is on, the article tab shows and the live tab is closed; while it is off, the
 * invitation to turn it on shows once a day.
 */
@Route(path = ARouterConstants.Path.Home.TAB)
public class MainActivity extends BaseActivity {

    public static final String TAB_LIVE = ARouterConstants.Param.Home.LIVE;
    public static final String TAB_MESSAGE = ARouterConstants.Param.Home.MESSAGE;
    public static final String TAB_ME = ARouterConstants.Param.Home.ME;
    public static final String TAB_ADOLESCENT_ARTICLE = "tab_adolescent_article";
    public static final String TAG_EXIT = "tag_exit";

    private static final String[] TABS = {TAB_LIVE, TAB_MESSAGE, TAB_ME, TAB_ADOLESCENT_ARTICLE};
    private static final int[] TAB_VIEW_IDS = {R.id.tab_live, R.id.tab_message, R.id.tab_me, R.id.tab_adolescent_article};

    private String mCurrentTab;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        for (int i = 0; i < TABS.length; i++) {
            final String tab = TABS[i];
            findViewById(TAB_VIEW_IDS[i]).setOnClickListener(v -> selectTab(tab));
        }
    }

    @Override
    protected void initData() {
        if (exitIfAsked(getIntent())) {
            return;
        }
        selectTab(getIntent().getStringExtra(ARouterConstants.Param.Home.TAB));
        updateCoreData();
        AdolescentModeManager.INSTANCE.isAdolescentActiveLiveData().observe(this, active -> onAdolescentModeChanged(active));
    }

    /**
     * What the home screen keeps fresh in the background: the live config, and after it the gift
     * resources it names; the noble ranks and, when signed in, the user's noble status.
     */
    private void updateCoreData() {
        ConfigInfoUtil.instance().setUpdateConfigCallback(GiftResSync::checkUpdate);
        ConfigInfoUtil.instance().updateConfigInfo(true);
        NobleUtil.instance().updateNobleInfo();
        if (UserInfoProviderHelper.getUser() != null) {
            NobleUtil.instance().updateNobleStatus();
        }
    }

    private boolean exitIfAsked(Intent intent) {
        if (intent.getBooleanExtra(TAG_EXIT, false)) {
            ActivityLifecycleController.INSTANCE.terminateApp();
            return true;
        }
        return false;
    }

    /**
     * The tabs' contents depend on the mode: made anew for the tab shown.
     */
    private void onAdolescentModeChanged(boolean active) {
        if (!active && AdolescentModeManager.INSTANCE.needShowRemindDialog()) {
            AdolescentModeRemindDialog.newInstance().show(getSupportFragmentManager(), "adolescent_remind");
            AdolescentModeManager.INSTANCE.recordRemindDialogShow();
        }
        findViewById(R.id.tab_adolescent_article).setVisibility(AdolescentModeManager.INSTANCE.isAdolescentActive() ? View.VISIBLE : View.GONE);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String tab : TABS) {
            Fragment content = getSupportFragmentManager().findFragmentByTag(tab);
            if (content != null) {
                transaction.remove(content);
            }
        }
        transaction.commitNowAllowingStateLoss();
        selectTab(mCurrentTab);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (exitIfAsked(intent)) {
            return;
        }
        if (intent.hasExtra(ARouterConstants.Param.Home.TAB)) {
            selectTab(intent.getStringExtra(ARouterConstants.Param.Home.TAB));
        }
    }

    public String getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * Shows the named tab; an unknown or empty name shows the first one.
     */
    public void selectTab(String tab) {
        int index = TextUtils.isEmpty(tab) ? -1 : java.util.Arrays.asList(TABS).indexOf(tab);
        if (index < 0 || findViewById(TAB_VIEW_IDS[index]).getVisibility() != View.VISIBLE) {
            index = 0;
        }
        mCurrentTab = TABS[index];
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) findViewById(TAB_VIEW_IDS[i])).setSelected(i == index);
        }
        Fragment content = getSupportFragmentManager().findFragmentByTag(mCurrentTab);
        if (content == null) {
            content = createTabContent(mCurrentTab);
        }
        findViewById(R.id.main_content).setVisibility(content == null ? View.INVISIBLE : View.VISIBLE);
        if (content != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, content, mCurrentTab).commitAllowingStateLoss();
        }
    }

    /**
     * Marks a tab as having something new.
     */
    public void setHighlightedTab(String tab, boolean highlighted) {
        int index = java.util.Arrays.asList(TABS).indexOf(tab);
        if (index >= 0) {
            findViewById(TAB_VIEW_IDS[index]).setActivated(highlighted);
        }
    }

    /**
     * The content of each tab; a tab whose screens are not in the app shows the bar only.
     */
    private Fragment createTabContent(String tab) {
        if (AdolescentModeManager.INSTANCE.isAdolescentActive()) {
            if (TAB_ADOLESCENT_ARTICLE.equals(tab)) {
                return new AdolescentTabFragment();
            }
            if (TAB_LIVE.equals(tab)) {
                return AdolescentModeForbiddenFragment.newInstance();
            }
        }
        if (TAB_LIVE.equals(tab)) {
            return new LiveTabFragment();
        }
        if (TAB_ME.equals(tab)) {
            return new ProfileFragment();
        }
        return null;
    }
}
