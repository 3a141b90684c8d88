/*
 * Shows a page in a WebView with JavaScript enabled. The TYPE extra decides the title: typeAboutUs
 * sets a fixed string, and typeWeb, also used when the extra is missing, takes each page's title
 * as it arrives. Back steps through the WebView history before leaving the activity.
 */
package solvivan.org.homeba_cn.view.activity

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.common.URL
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

/**
 * 网页：关于我们，或链接打开的网页（标题取网页的标题）
 */
class WebActivity : BaseActivity<BasePresenter<*>>() {

    companion object {
        const val TYPE = "type"
        /**
         * A missing TYPE extra counts as this value.
         */
        const val typeWeb = 0
        const val typeAboutUs = 1
    }

    override val resId: Int
        get() = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        back.setOnClickListener { onBackPressed() }
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // About-us keeps its fixed title; only web pages take the loaded title.
                if (intent.getIntExtra(TYPE, typeWeb) == typeWeb) tvTitle.text = title
            }
        }
    }

    override fun initData() {
        if (intent.getIntExtra(TYPE, typeWeb) == typeAboutUs) tvTitle.text = getString(R.string.about_us)
        // Uses the same URL extra key that HomeActivity reads.
        webView.loadUrl(intent.getStringExtra(URL))
    }

    override fun onBackPressed() {
        // Leaves the activity only when the WebView history is empty.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
