/*
 * Shows a fixed screen built from its layout and loads no data; tapping its toggle text view opens
 * the password activity with the argument 2.
 */
package qsbk.app.adolescent

import android.widget.TextView
import qsbk.app.R
import qsbk.app.core.ui.base.BaseFragment

class AdolescentModeForbiddenFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): AdolescentModeForbiddenFragment {
            return AdolescentModeForbiddenFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_adolescent_mode_forbidden

    /**
     * Nothing to load, because the screen is only its layout.
     */
    override fun initData() {}

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_adolescent_mode_toggle).setOnClickListener {
            AdolescentPasswordActivity.launch(requireContext(), 2)
        }
    }
}
