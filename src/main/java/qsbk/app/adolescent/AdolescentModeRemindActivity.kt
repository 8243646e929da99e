/*
 * Shows a full-screen reminder screen for adolescent mode, whose layout and button depend on the
 * "action_type" extra passed through launch. Once AdolescentModeManager's active-state LiveData
 * emits a non-null value, init inflates one of several layouts into a shared container and fills
 * in night-time and duration text from the manager. The toggle button in every layout hands off to
 * AdolescentPasswordActivity with a mode number and closes this screen. For types 2 and 3, the
 * back key goes to MainActivity instead of closing the screen.
 */
package qsbk.app.adolescent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.Observer

import qsbk.app.R
import qsbk.app.activity.MainActivity
import qsbk.app.activity.base.BaseActionBarActivity
import qsbk.app.utils.UIHelper

class AdolescentModeRemindActivity : BaseActionBarActivity() {

    /**
     * Read once, on first use. It falls back to 1 when the intent is null or has no "action_type"
     * extra, so an extra-less start shows the opened/closed status layout.
     */
    private val mActionType by lazy {
        intent?.getIntExtra("action_type", 1) ?: 1
    }

    override fun getCustomTitle(): CharSequence? {
        return ""
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_adolescent_mode_remind
    }

    override fun init(savedInstanceState: Bundle?) {
        setBottomLineVisiable(false)

        // Nothing is inflated until the LiveData holds a value. A null emission is skipped, so the
        // container stays empty until the state is known.
        AdolescentModeManager.isAdolescentActiveLiveData.observe(this, Observer { isAdolescenting ->
            isAdolescenting ?: return@Observer

            when (mActionType) {
                1 -> {
                    layoutInflater.inflate(R.layout.layout_adolescent_mode_opened, findViewById(R.id.fl_adolescent_mode_container))
                    findViewById<TextView>(R.id.tv_adolescent_mode_desc_3).text = String.format(getString(R.string.adolescent_mode_opened_time,
                        AdolescentModeManager.getAdolescentNightBegin(), AdolescentModeManager.getAdolescentNightEnd(), AdolescentModeManager.getAdolescentTimeDuration()))

                    // Type 1 reflects the current state in both texts. It passes mode 2 to the
                    // password screen when the mode is active and mode 1 when it is not.
                    findViewById<TextView>(R.id.tv_adolescent_mode_title).text = if (isAdolescenting) "青少年模式已开启" else "青少年模式未开启"

                    findViewById<TextView>(R.id.tv_adolescent_mode_toggle).text = if (isAdolescenting) "关闭青少年模式" else "开启青少年模式"
                    findViewById<TextView>(R.id.tv_adolescent_mode_toggle).setOnClickListener {
                        AdolescentPasswordActivity.launch(this, if (isAdolescenting) 2 else 1)
                        finish()
                    }
                }

                3 -> {
                    layoutInflater.inflate(R.layout.layout_adolescent_mode_warnning, findViewById(R.id.fl_adolescent_mode_container))
                    // Types 3 and 2 hide the back arrow. Their system back press is also
                    // redirected in onBackPressed, so neither path simply dismisses the screen.
                    setBaseBackVisibility(false)

                    findViewById<TextView>(R.id.tv_adolescent_mode_warning_desc).text = String.format(getString(R.string.adolescent_mode_warning_desc),
                        AdolescentModeManager.getAdolescentNightBegin(), AdolescentModeManager.getAdolescentNightEnd())

                    findViewById<TextView>(R.id.tv_adolescent_mode_toggle).text = "输入密码"
                    findViewById<TextView>(R.id.tv_adolescent_mode_toggle).setOnClickListener {
                        AdolescentPasswordActivity.launch(this, 5)
                        finish()
                    }
                }

                2 -> {
                    layoutInflater.inflate(R.layout.layout_adolescent_mode_timeout, findViewById(R.id.fl_adolescent_mode_container))
                    setBaseBackVisibility(false)
                    findViewById<TextView>(R.id.tv_adolescent_mode_desc).text = String.format(getString(R.string.adolescent_mode_timeout_desc),
                        AdolescentModeManager.getAdolescentTimeDuration())

                    findViewById<TextView>(R.id.tv_adolescent_mode_toggle).text = "输入密码"
                    findViewById<TextView>(R.id.tv_adolescent_mode_toggle).setOnClickListener {
                        AdolescentPasswordActivity.launch(this, 4)
                        finish()
                    }
                }

                4 -> {
                    // Type 4 keeps the back arrow and sets no texts from the manager; its button
                    // always passes mode 2.
                    layoutInflater.inflate(R.layout.layout_adolescent_mode_forbidden, findViewById(R.id.fl_adolescent_mode_container))
                    findViewById<TextView>(R.id.tv_adolescent_mode_toggle).setOnClickListener {
                        AdolescentPasswordActivity.launch(this, 2)
                        finish()
                    }
                }

                // Any other type only shows the warning layout
                else -> layoutInflater.inflate(R.layout.layout_adolescent_mode_warnning, findViewById(R.id.fl_adolescent_mode_container))
            }

            // Runs after whichever branch inflated its layout, because the toggle view only exists
            // once that layout is in the container. It gives the button a 20dp corner radius.
            UIHelper.setCornerAfterLollipop(findViewById(R.id.tv_adolescent_mode_toggle), UIHelper.dip2px(20f))
        })
    }

    override fun onBackPressed() {
        // For the timeout and warning screens, back opens MainActivity with "tag_exit" set rather
        // than calling super. This activity is not finished here.
        if (mActionType == 2 || mActionType == 3) {
            startActivity(Intent(this, MainActivity::class.java).apply {
                putExtra("tag_exit", true)
            })
        } else {
            super.onBackPressed()
        }
    }

    override fun useTheNewActionBar(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, @ActionType actionType: Int) {
            val intent = Intent(context, AdolescentModeRemindActivity::class.java)
            // Starting an activity from a non-Activity context, such as an application context,
            // needs FLAG_ACTIVITY_NEW_TASK. Activity contexts keep the default task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("action_type", actionType)
            context.startActivity(intent)
        }
    }
}
