/*
 * Home screen that shows four tab pages in a ViewPager, with the tab views acting as its
 * indicator; pages opened from a tab are added to the container on top of them. initView wires the
 * pager and the tabs. initData subscribes to user and cart-delete events, then posts one task to
 * the view queue that refreshes the cart and message badges and handles a URL from the launch
 * intent.
 */
package solvivan.org.homeba_cn.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.common.FragmentFactory
import solvivan.org.homeba_cn.common.URL
import solvivan.org.homeba_cn.data.event.DeleteCartEvent
import solvivan.org.homeba_cn.data.event.MsgEvent
import solvivan.org.homeba_cn.data.event.UserEvent
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.adapter.HomeAdapter
import solvivan.org.homeba_cn.view.base.BaseActivity
import solvivan.org.homeba_cn.view.base.SupportFragment
import kotlinx.android.synthetic.main.activity_home.*

/**
 * 首页：发现、商品、分享家、我的四个 tab；Navigator 打开的页面盖在 tab 之上（container）
 */
class HomeActivity : BaseActivity<BasePresenter<*>>() {

    override val resId: Int
        get() = R.layout.activity_home

    // SupportFragment.start adds new pages into this container, above the pager.
    override fun getFragmentContentId(): Int = R.id.container

    // The list order is the page order: index i is both the pager position and the argument to
    // showTab.
    private val tabs by lazy { listOf(tabDiscovery, tabGoods, tabShareHome, tabUser) }

    override fun initView(savedInstanceState: Bundle?) {
        viewPager.adapter = HomeAdapter(supportFragmentManager, tabs.size)
        //四个 tab 都保留，切换时不重新加载
        viewPager.offscreenPageLimit = tabs.size - 1
        // Selection is only ever updated here, so swipes and clicks both leave exactly one tab
        // selected.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs.forEachIndexed { i, tab -> tab.isSelected = i == position }
            }
        })
        // A click only moves the pager; the page listener above then updates the selection.
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { showTab(i) } }
        // The listener is not called for the starting page, so the first tab is marked by hand.
        tabs[0].isSelected = true
    }

    override fun initData() {
        //登录、退出后（App.signOut 清空购物车之后）刷新购物车（DataManager.carts）和消息
        addSubscription(EventBus.toObservable(UserEvent::class.java).subscribe { viewPager.post { refreshBadges() } })
        //购物车里删除商品后重新取：场景详情的购物车数量从 DataManager.carts 开始
        addSubscription(EventBus.toObservable(DeleteCartEvent::class.java).subscribe { DataManager.carts() })
        //tab 建好后再取，它们才收得到
        viewPager.post {
            // Runs after the posted layout pass, when the tab fragments exist and can receive the
            // events.
            refreshBadges()
            handleIntent(intent)
        }
    }

    // Carts are always fetched. Messages are fetched only when online; otherwise a MsgEvent
    // carrying null is posted instead.
    private fun refreshBadges() {
        DataManager.carts()
        if (App.isOnLine()) DataManager.fetchMessage() else EventBus.post(MsgEvent(null))
    }

    //推送、广告的链接（Navigator.openUrl）
    override fun handleIntent(intent: Intent) {
        // With no URL extra there is nothing to open.
        val url = intent.getStringExtra(URL) ?: return
        // Opens from the current tab's fragment, so the new page stacks above that tab.
        Navigator.openUrlSchema(getActivityContext(), url, this)
    }

    fun showTab(position: Int) {
        // false switches the page without the scroll animation.
        viewPager.setCurrentItem(position, false)
    }

    //页面跳转的起点：当前的 tab
    fun getActivityContext(): SupportFragment = FragmentFactory.getFragment(viewPager.currentItem)
}
