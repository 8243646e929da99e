/*
 * Runs a four-digit PIN screen whose behaviour depends on the integer "password_type" extra, held
 * in mPasswordType. The text watcher mirrors the typed length into AdolescentPasswordView and, at
 * exactly four characters, dispatches by type. Type 1 stores the first entry and switches to type
 * 3. Type 3 compares against that entry, then saves the PIN under "key_adolescent_password" and
 * enables the mode. Type 4 checks the saved PIN before adding time; other types check it locally,
 * then through the server, before disabling the mode. updateLayoutData must run again whenever
 * mPasswordType changes.
 */
package qsbk.app.adolescent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import kotlinx.android.synthetic.main.activity_adolescent_password.*

import org.json.JSONObject

import qsbk.app.Constants
import qsbk.app.R
import qsbk.app.activity.MainActivity
import qsbk.app.activity.base.BaseActionBarActivity
import qsbk.app.common.http.EncryptHttpTask
import qsbk.app.common.http.HttpCallBack
import qsbk.app.common.otto.RxBusReceiver
import qsbk.app.common.otto.RxBusUtils
import qsbk.app.utils.SharePreferenceUtils
import qsbk.app.utils.ToastAndDialog
import qsbk.app.utils.UIHelper

class AdolescentPasswordActivity : BaseActionBarActivity() {

    @PasswordType
    private var mPasswordType: Int? = null

    override fun getCustomTitle(): CharSequence {
        return ""
    }

    override fun init(savedInstanceState: Bundle?) {
        viewLine.visibility = View.GONE
        // A missing extra defaults to 1, the set-PIN flow. Only a null intent leaves the type
        // null, which falls to the else branch of the dispatch.
        mPasswordType = intent?.getIntExtra("password_type", 1)
        updateLayoutData()
        //监听密码输入
        et_adolescent_password_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Lengths above four neither update the dots nor trigger a check.
                val passwordLength = s.toString().length
                if (passwordLength < 4) {//密码未输入完成
                    apv_adolescent_password.setPasswordLength(passwordLength)
                } else if (passwordLength == 4) {//密码输入完成
                    val inputPassword = s.toString()
                    // The dots are updated before the check, so all four appear filled while it
                    // runs.
                    apv_adolescent_password.setPasswordLength(passwordLength)
                    //根据不同类型的密码做验证
                    when (mPasswordType) {
                        1 ->//处理再次输入密码
                            verifyDoublePassword(inputPassword)
                        3 ->//打开青少年模式
                            openAdolescentMode(inputPassword)
                        4 ->//时将梦想转换为时间
                            addAdolescentModeTime(inputPassword)
                        else ->//处理关闭青少年模式
                            closeAdolescentMode(inputPassword)
                    }
                }
            }
        })

        // Focus and the keyboard are requested from a post that runs 100 ms later on the UI
        // thread, not inline in init.
        et_adolescent_password_input.postDelayed({
            et_adolescent_password_input.requestFocus()
            UIHelper.showKeyboard(et_adolescent_password_input)
        }, 100)

        //关闭青少年模式事件
        RxBusUtils.receive(this, EVENT_KEY_CLOSE_ADOLESCENT, object : RxBusReceiver<Any>() {
            override fun receive(data: Any?) {
                finish()
            }
        })
    }

    /**
     * 根据不同的类型更新界面的显示
     * */
    private fun updateLayoutData() {
        // Only types 2, 4 and 5 get the forgot-password button. A null or unlisted type leaves the
        // inflated layout unchanged.
        when (mPasswordType) {
            1 -> {//输入第一次密码
                tv_adolescent_password_title.text = "设置独立密码"
                tv_adolescent_password_desc.visibility = View.VISIBLE
            }
            3 -> {//再次输入密码
                tv_adolescent_password_title.text = "密码确认"
                tv_adolescent_password_desc.visibility = View.INVISIBLE
            }
            2, 4, 5 -> {//关闭和时间转换都需要忘记密码
                tv_adolescent_password_title.text = "输入密码"
                tv_adolescent_password_desc.visibility = View.INVISIBLE
                setBaseTextRight("忘记密码") {
                    // The forgot-password action opens feedback with the young_mode=1 query
                    // suffix.
                    gotoFeedbackActivity("&young_mode=1")
                }
            }
        }
    }

    /**
     * 保存第一次输入的密码，并切换到再次输入密码
     * */
    private fun verifyDoublePassword(inputPassword: String) {
        // The type changes to 3 before updateLayoutData, so the title switches to confirmation and
        // the next four digits go to openAdolescentMode.
        mPasswordType = 3
        // This is kept in AdolescentModeManager so that openAdolescentMode can compare the
        // confirmation entry with it.
        AdolescentModeManager.firstAdolescentPassword = inputPassword
        // Clearing fires afterTextChanged with length 0, which resets all dots before the
        // confirmation entry.
        et_adolescent_password_input.text?.clear()
        updateLayoutData()
    }


    /**
     * 打开青少年模式的时候需要验证密码
     * ------第一次输入密码和第二次输入密码要一致
     * ------第二次输入除要一致还要和第一次设置的一致
     * */
    private fun openAdolescentMode(inputPassword: String) {
        // For example, a first entry of "1234" and a confirmation of "1234" saves the PIN. A
        // confirmation of "1243" shows the mismatch toast.
        if (TextUtils.equals(AdolescentModeManager.firstAdolescentPassword, inputPassword)) {//密码一致
            if (mPasswordType != null && mPasswordType == 3) {
                SharePreferenceUtils.setSharePreferencesValue("key_adolescent_password", inputPassword)
                AdolescentModeManager.saveAdolescentMode(true)
                finish()
            } else {
                ToastAndDialog.makeBigToast(this, "todo xl 其他情况处理").show()
            }
        } else {
            if (mPasswordType != null && mPasswordType == 3) {
                ToastAndDialog.makeBigToast(this, "与第一次输入的密码不一致").show()
            } else {
                ToastAndDialog.makeBigToast(this, "密码错误，请重试").show()
            }
        }
    }

    /**
     * 关闭青少年模式
     * */
    private fun closeAdolescentMode(inputPassword: String) {
        // This reads the PIN that openAdolescentMode saved after a matching confirmation.
        val initPassword = SharePreferenceUtils.getSharePreferencesValue("key_adolescent_password")
        if (TextUtils.equals(initPassword,inputPassword)){//本地密码匹配，直接关闭状态
            AdolescentModeManager.saveAdolescentMode(false)
            // The event is posted before finish so that other registered instances close together
            // with this one.
            RxBusUtils.post(EVENT_KEY_CLOSE_ADOLESCENT,Any())
            finish()
        }else{
            //本地密码不匹配时请求服务器验证
            val http = EncryptHttpTask(Constants.YOUTH_VERIFY, object :HttpCallBack(){
                override fun onSuccess(flag: String?, jsonObject: JSONObject) {
                    if (jsonObject.has("err") && jsonObject.optInt("err") == 0){
                        AdolescentModeManager.saveAdolescentMode(false)
                        finish()
                    }else{
                        ToastAndDialog.makeBigToast(this@AdolescentPasswordActivity, "密码错误，请重试").show()
                        et_adolescent_password_input.text?.clear()
                    }
                }

                // A failed request is treated like a wrong PIN: a toast is shown and the input is
                // cleared for a fresh entry.
                override fun onFailure(flag: String?, errMsg: String?) {
                    ToastAndDialog.makeBigToast(this@AdolescentPasswordActivity, "密码错误，请重试").show()
                    et_adolescent_password_input.text?.clear()
                }
            })
            // The "code" parameter must be set before execute sends the request.
            http.setMapParams(hashMapOf("code" to inputPassword))
            http.execute()
        }
    }

    /**
     * 处理转化梦想
     * */
    private fun addAdolescentModeTime(inputPassword: String){
        // This checks the same saved PIN, but with no server fallback, so a mismatch only shows a
        // toast and clears the input.
        val initPassword = SharePreferenceUtils.getSharePreferencesValue("key_adolescent_password")
        if (TextUtils.equals(initPassword,inputPassword)){//本地密码匹配
            AdolescentModeManager.addAdolescentTime()
            finish()
        }else{
            ToastAndDialog.makeBigToast(this@AdolescentPasswordActivity, "密码错误，请重试").show()
            et_adolescent_password_input.text?.clear()
        }
    }


    /**
     * 特殊：如果转换界面跳转过来，直接跳转到主界面
     * */
    override fun onBackPressed() {
        // Types 4 and 5 start MainActivity with "tag_exit" instead of the default back handling.
        // This activity itself is not finished here.
        if (mPasswordType == 4 || mPasswordType == 5){
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("tag_exit", true)
            startActivity(intent)
        }else{
            super.onBackPressed()
        }
    }


    override fun finish() {
        // The keyboard is hidden on every finish path, including the bus-event close and the
        // server success path.
        UIHelper.hideKeyboard(this)
        super.finish()
    }

    override fun useTheNewActionBar(): Boolean {
        return true
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_adolescent_password
    }

    companion object {

        const val EVENT_KEY_CLOSE_ADOLESCENT = "Event_key_close_adolescent"

        /**
         * The type is passed as the "password_type" extra read in init.
         */
        fun launch(context: Context, @PasswordType type: Int){
            val intent = Intent(context, AdolescentPasswordActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context.
            if (context !is Activity){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("password_type",type)
            context.startActivity(intent)
        }

    }

}
