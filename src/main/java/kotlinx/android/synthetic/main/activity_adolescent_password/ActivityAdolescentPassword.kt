// Written accessors for the views of layout activity_adolescent_password, in the package the
// kotlin-android-extensions plugin would generate: that plugin can't run under kotlin-maven-plugin (see README).
package kotlinx.android.synthetic.main.activity_adolescent_password

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import qsbk.app.R
import qsbk.app.adolescent.AdolescentPasswordView

val Activity.et_adolescent_password_input: EditText get() = findViewById(R.id.et_adolescent_password_input)
val Activity.apv_adolescent_password: AdolescentPasswordView get() = findViewById(R.id.apv_adolescent_password)
val Activity.tv_adolescent_password_title: TextView get() = findViewById(R.id.tv_adolescent_password_title)
val Activity.tv_adolescent_password_desc: View get() = findViewById(R.id.tv_adolescent_password_desc)
