/*
 * Inflates the password-dot layout into this ConstraintLayout; setPasswordLength marks each
 * inflated child selected when its index is below the given length.
 */
package qsbk.app.adolescent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import qsbk.app.R

class AdolescentPasswordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_adolescent_password_view, this)
    }

    /**
     * 根据密码输入的长度设置选中密码位
     * */
    fun setPasswordLength(length: Int) {
        for (i in 0 until childCount) {
            // For example, a length of 2 selects children 0 and 1 and deselects the rest, and a
            // length of 0 clears them all.
            getChildAt(i)?.isSelected = i < length
        }
        invalidate()
    }

}
