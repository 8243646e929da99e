// Written accessors for the views of layout layout_living_anchor, in the package the
// kotlin-android-extensions plugin would generate: that plugin can't run under kotlin-maven-plugin (see README).
package kotlinx.android.synthetic.main.layout_living_anchor.view

import android.view.View
import qsbk.app.R
import qsbk.app.common.widget.QBThemeImageView

val View.avatar: QBThemeImageView get() = findViewById(R.id.avatar)
