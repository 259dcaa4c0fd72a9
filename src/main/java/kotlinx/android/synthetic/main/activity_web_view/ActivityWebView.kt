/*
 * Extension properties give any Activity typed access to these views by id. Each read calls
 * findViewById again and nothing is cached, so a value is only usable after a layout holding these
 * ids has been set as the activity's content.
 */
package kotlinx.android.synthetic.main.activity_web_view

import android.app.Activity
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.pelreza.huabo.R
import com.pelreza.huabo.view.view.X5WebView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

// The views of activity_web_view that WebViewActivity reads
val Activity.appBarLayout: AppBarLayout get() = findViewById(R.id.appBarLayout)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.toolbar_line: View get() = findViewById(R.id.toolbar_line)
val Activity.progressbar: ProgressBar get() = findViewById(R.id.progressbar)
val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
/**
 * The declared type sets findViewById's type argument, so it has to match the view declared under
 * that id in the layout.
 */
val Activity.mX5WebView: X5WebView get() = findViewById(R.id.mX5WebView)
