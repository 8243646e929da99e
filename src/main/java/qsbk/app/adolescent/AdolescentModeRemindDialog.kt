/*
 * Shows a centered, fixed-width dialog that offers to turn on adolescent mode. Cancel just
 * dismisses it. Confirm sends a logged-in user to AdolescentPasswordActivity with mode 1,
 * otherwise it opens the login screen and keeps the dialog showing.
 */
package qsbk.app.adolescent

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import qsbk.app.QsbkApp
import qsbk.app.R
import qsbk.app.common.widget.fragdialog.BaseDialogFragment
import qsbk.app.core.utils.WindowUtils
import qsbk.app.me.login.ActionBarLoginActivity
import qsbk.app.utils.UIHelper

class AdolescentModeRemindDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_adolescent_mode
    }

    override fun getHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun getWidth(): Int {
        // The width is 76% of the screen width, truncated to an int; for example, 1080px gives
        // 820px.
        return (WindowUtils.getScreenWidth() * 0.76f).toInt()
    }

    /**
     * A tap outside the dialog does not close it; only the two buttons act.
     */
    override fun isCanOutCancelable(): Boolean {
        return false
    }

    override fun initViews(root: View?) {
        UIHelper.setCornerAfterLollipop(view!!.findViewById(R.id.tv_adolescent_mode_ok), UIHelper.dip2px(20f))
    }

    override fun bindView(root: View?) {
        view!!.findViewById<TextView>(R.id.tv_adolescent_mode_cancel).setOnClickListener {
            dismiss()
        }

        view!!.findViewById<TextView>(R.id.tv_adolescent_mode_ok).setOnClickListener {
            activity?.let { hostAct ->
                if (QsbkApp.isUserLogin()) {
                    AdolescentPasswordActivity.launch(hostAct, 1)
                    dismiss()
                } else {
                    startActivity(Intent(activity, ActionBarLoginActivity::class.java))
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AdolescentModeRemindDialog {
            return AdolescentModeRemindDialog().apply {
                arguments = Bundle()
            }
        }
    }
}
