/*
 * Shows the adolescent article list as the only child fragment and passes page focus through to
 * it. initView places the list in fl_content and keeps it in mCurrentFragment. Lifecycle pause and
 * resume, and setUserVisibleHint, all go through doPause or doResume. Those two methods select or
 * deselect the child. While the page is visible, doResume also reports new articles to the
 * activity or clears the tab's red dot.
 */
package qsbk.app.qarticle.adolescent

import androidx.fragment.app.Fragment

import qsbk.app.R
import qsbk.app.activity.MainActivity
import qsbk.app.activity.base.BaseArticleListViewFragment
import qsbk.app.common.widget.IPageFocus
import qsbk.app.core.ui.base.BaseFragment
import qsbk.app.fragments.IArticleList
import qsbk.app.fragments.IPageableFragment
import qsbk.app.qarticle.QiushiListFragment
import qsbk.app.utils.SchedulerUtils

/**
 * 未成年人频道tab
 */
class AdolescentTabFragment : BaseFragment() {

    /**
     * Null until initView runs, and doPause and doResume do nothing while it is null.
     */
    private var mCurrentFragment: Fragment? = null

    override fun initView() {
        mCurrentFragment = AdolescentListFragment.newInstance()
        childFragmentManager.beginTransaction().apply {
            // replace removes whatever is already in fl_content, so a repeated initView still
            // leaves a single list there.
            replace(R.id.fl_content, mCurrentFragment!!)
            commit()
        }
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_adolescent_tab
    }

    override fun onPause() {
        super.onPause()
        doPause()
    }

    override fun onResume() {
        super.onResume()
        doResume()
    }

    /**
     * 设置fragment用户可见性
     *
     * @param isVisibleToUser fragment对用户可见
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A visibility change alone pauses or resumes the child, even when the lifecycle state
        // does not change.
        if (isVisibleToUser) doResume() else doPause()
    }

    private fun doPause() {
        if (mCurrentFragment != null && mCurrentFragment is IPageFocus) {
            (mCurrentFragment as IPageFocus).setSelected(false)
        }
    }

    private fun doResume() {
        // Read once so every step below sees the same value; when it is false, the only effect is
        // deselecting an IPageFocus child.
        val visible = userVisibleHint
        if (mCurrentFragment != null) {
            if (visible) {
                checkHasNewArticle(mCurrentFragment!!)
                val f = mCurrentFragment
                // The refresh check waits 200 ms and runs only if this fragment and the captured
                // child are both still added by then.
                SchedulerUtils.runInMainDelay(Runnable {
                    if (isAdded) {
                        if (f is BaseArticleListViewFragment && f.isAdded()) {
                            f.checkIfNeedRefresh()
                        }
                    }
                }, 200)
            }
            if (mCurrentFragment is IArticleList && activity is QiushiListFragment.QiushiCallback) {
                if (visible) {
                    (activity as QiushiListFragment.QiushiCallback).onResume(mCurrentFragment as IArticleList)
                }
            }
            if (mCurrentFragment is IPageableFragment) {
                if (visible) {
                    (mCurrentFragment as IPageableFragment).doResume()
                }
            }
            if (mCurrentFragment is IPageFocus) {
                if (visible) {
                    (mCurrentFragment as IPageFocus).setSelected(true)
                } else {
                    (mCurrentFragment as IPageFocus).setSelected(false)
                }
            }
        }
    }

    private fun checkHasNewArticle(fragment: Fragment) {
        var scrollToTop = false
        // New articles are reported only when the child is an IArticleList, has new articles, and
        // the activity implements QiushiCallback.
        if (fragment is IArticleList && fragment.hasNewArticle() && activity is QiushiListFragment.QiushiCallback) {
            scrollToTop = true
            val callback = activity as QiushiListFragment.QiushiCallback
            callback.onNewQiushi(fragment)
        }
        // In every other case the tab_adolescent_article red dot is cleared, but only when the
        // activity is MainActivity.
        if (!scrollToTop) {
            //关闭tab的红点
            if (activity is MainActivity) {
                (activity as MainActivity).run {
                    setHighlightedTab("tab_adolescent_article", false)
                }
            }
        }
    }
}
