/*
 * Screen for starting a chat. It shows a ViewPager with two tabs, a contact list and a group list,
 * plus one search field shared by both. The to_group extra decides the mode the group fragment is
 * created with and whether the pager opens on the second tab. Pressing Enter sends the trimmed
 * text to whichever fragment is on the current page, while emptying the field clears the search in
 * both. launch opens the screen with a bottom slide-in, and finish closes it with a matching
 * bottom slide-out.
 */
package qsbk.app.im.conversation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import qsbk.app.Constants
import qsbk.app.R
import qsbk.app.activity.base.BaseActionBarActivity
import qsbk.app.common.widget.tablayout.QBTabLayout
import qsbk.app.im.contact.ContactMyGroupFragment
import qsbk.app.utils.UIHelper

class CreateConversationActivity : BaseActionBarActivity() {
    /**
     * Lazy, so the intent is read on first use inside init rather than at construction.
     */
    private val mToManageGroup: Boolean by lazy {
        intent.getBooleanExtra("to_group", false)
    }
    private val contactFragment: ContactFragment by lazy {
        ContactFragment()
    }
    private val contactMyGroupFragment: ContactMyGroupFragment by lazy {
        // Built once and shared by the pager and the search handlers. The argument is 0 when
        // opened with to_group true, and 1 otherwise.
        ContactMyGroupFragment.newInstance( if (mToManageGroup){0}else{1} )
    }
    lateinit var mFragments: List<Fragment>

    override fun init(savedInstanceState: Bundle?) {
        val arg = Bundle()
        arg.putBoolean(Constants.START_A_CONVERSATION, true)
        // This order fixes the tab positions. Index 0 is the contact list and index 1 is the group
        // list, which matches getPageTitle and the currentItem check below.
        mFragments = arrayListOf<Fragment>(contactFragment, contactMyGroupFragment)

        findViewById<ViewPager>(R.id.create_conversation_viewpager).adapter = ContactsFragmentAdapter(
            supportFragmentManager, mFragments
        )

        findViewById<QBTabLayout>(R.id.create_conversation_tab)
            .setupWithViewPager(findViewById(R.id.create_conversation_viewpager))

        findViewById<EditText>(R.id.input_name).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Only the ACTION_UP of Enter is handled, so one key press triggers one search and
                // not two. The emptiness check runs on the untrimmed text, so input made only of
                // spaces passes and sends an empty string after trim.
                if (event.action == KeyEvent.ACTION_UP) {
                    UIHelper.hideKeyboard(this@CreateConversationActivity)
                    val str = findViewById<EditText>(R.id.input_name).text.toString()
                    if (str.isNotEmpty()) {
                        if (findViewById<ViewPager>(R.id.create_conversation_viewpager).currentItem == 0) {
                            contactFragment.setForSearch(
                                true,
                                findViewById<EditText>(R.id.input_name).text.toString().trim()
                            )
                        } else {
                            contactMyGroupFragment.setForSearch(findViewById<EditText>(R.id.input_name).text.toString().trim())
                        }
                    }
                }
            }
            // Returning false lets the EditText go on processing the key itself.
            false
        }
        findViewById<EditText>(R.id.input_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Any empty field resets both fragments, whether it was emptied by typing or by
                // the clear button, and no matter which tab is showing.
                if (s.isEmpty()) {
                    findViewById<ImageView>(R.id.clear_input).visibility = View.GONE
                    contactFragment.clearSearch()
                    contactMyGroupFragment.clearSearch()
                } else {
                    findViewById<ImageView>(R.id.clear_input).visibility = View.VISIBLE
                }
            }
        })
        findViewById<ImageView>(R.id.clear_input).setOnClickListener {
            // Setting empty text fires afterTextChanged, which does the actual reset and hides
            // this button.
            findViewById<EditText>(R.id.input_name).setText("")
        }

        if (mToManageGroup) {
            // smoothScroll is false, so the group tab appears at once without a visible slide.
            findViewById<ViewPager>(R.id.create_conversation_viewpager).setCurrentItem(1, false)
        }
    }

    override fun needNewActionBar(): Boolean {
        return true
    }

    override fun getCustomTitle(): String {
        return "发起聊天"
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the bottom exit animation replaces the default transition.
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_bottom_out)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_create_conversation
    }

    /**
     * Serves fragments by position from the same list the activity holds, so each page is the
     * instance the search handlers talk to.
     */
    class ContactsFragmentAdapter(fragmentManager: FragmentManager, var fragments: List<Fragment>) :
        FragmentPagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): String {
            // Position 0 gets the contact-list title, and any other position gets the group title.
            return if (position == 0) {
                "互关糗友"
            } else {
                "糗友群"
            }
        }
    }

    companion object {
        /**
         * 拉起该页面
         *
         * @param toGroupFragment 默认跳转到【互关糗友】。如果为true，直接跳到【糗友群】
         */
        fun launch(context: Context, toGroupFragment: Boolean = false) {
            val intent = Intent(context, CreateConversationActivity::class.java)
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity and has no
            // transition to override. For that reason the slide-in animation is applied only for
            // Activity contexts.
            val isActivityContext = context is Activity
            if (!isActivityContext) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("to_group", toGroupFragment)
            context.startActivity(intent)
            if (isActivityContext) {
                (context as Activity).overridePendingTransition(
                    R.anim.activity_bottom_in,
                    R.anim.activity_stay
                )
            }
        }
    }
}
