/*
 * Runs the "my" tab: a header with the signed-in user's nickname and avatar, or a login prompt,
 * plus entries to the user's pages. Entries wrapped in checkLogin navigate only when it returns
 * true, while gift and setting open without it. The header is drawn from App.getCurrentUser when
 * data loads and redrawn for every UserEvent posted on the EventBus.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.view.View
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.User
import solvivan.org.homeba_cn.data.event.UserEvent
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_user.*

/**
 * 首页第四个 tab：我的。未登录时头部是登录入口，登录后显示昵称和头像
 */
class UserFragment : BaseFragment<HomeActivity, BasePresenter<*>>() {

    override val resId: Int
        get() = R.layout.fragment_user

    override fun initView(view: View, savedInstanceState: Bundle?) {
        //未登录时进入登录，登录后进入我的资料
        userHeader.setOnClickListener { if (checkLogin()) Navigator.toUserInfo(this) }
        gift.setOnClickListener { Navigator.toGift(this) }
        shareHomeApply.setOnClickListener { if (checkLogin()) Navigator.toShareHomeApply(this) }
        myShareHome.setOnClickListener { if (checkLogin()) Navigator.toUserShareHomes(this) }
        setting.setOnClickListener { Navigator.toAccountSetting(this) }
        goodsCollections.setOnClickListener { if (checkLogin()) Navigator.toGoodsCollections(this) }
        myOrders.setOnClickListener { if (checkLogin()) Navigator.toOrders(this) }
        myCoupons.setOnClickListener { if (checkLogin()) Navigator.toUserDiscount(this, UserDiscountFragment.TYPE_DISCOUNT) }
        sceneCollection.setOnClickListener { if (checkLogin()) Navigator.toSceneCollection(this) }
        shareHomeCollection.setOnClickListener { if (checkLogin()) Navigator.toShareHomeCollection(this) }
        magazineCollection.setOnClickListener { if (checkLogin()) Navigator.toMagazineCollection(this) }
    }

    override fun initData() {
        // Drawn once from the current user before subscribing, so the header is right even if no
        // UserEvent ever arrives.
        showUser(App.getCurrentUser())
        addSubscription(EventBus.toObservable(UserEvent::class.java).subscribe { showUser(it.user) })
    }

    private fun showUser(user: User?) {
        // Both conditions are needed. A UserEvent carrying a user still shows the login prompt and
        // default avatar while App.isOnLine() is false.
        if (App.isOnLine() && user != null) {
            tvNickName.text = user.nickname
            ImageLoader.display(mActivity, ivAvatar, user.avatar)
        } else {
            tvNickName.setText(R.string.login_or_register)
            ivAvatar.setImageResource(R.mipmap.img_avatar_default)
        }
    }
}
