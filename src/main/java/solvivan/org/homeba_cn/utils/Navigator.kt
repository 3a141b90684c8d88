/*
 * Central routing for the app. Most methods start one fragment from the given SupportFragment,
 * using start to push it or startWithPop to replace the caller; a few launch activities with
 * Intents instead. Arguments reach each target only through its instance factory or through Intent
 * extras, and lists are copied into ArrayList where the factory takes one. openUrlSchema turns a
 * link into one of these calls based on its scheme and host. The pageToHome methods clear the
 * HomeActivity back stack before choosing where to land.
 */
package solvivan.org.homeba_cn.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.common.ABOUT_US
import solvivan.org.homeba_cn.common.MESSAGE
import solvivan.org.homeba_cn.common.MESSAGES
import solvivan.org.homeba_cn.common.NEW_GIFT
import solvivan.org.homeba_cn.common.SCHEMA
import solvivan.org.homeba_cn.common.WEB
import solvivan.org.homeba_cn.data.domain.Address
import solvivan.org.homeba_cn.data.domain.HouseInfoEvent
import solvivan.org.homeba_cn.data.domain.OwnerInfoEvent
import solvivan.org.homeba_cn.common.SHARE_HOMES
import solvivan.org.homeba_cn.common.URL
import solvivan.org.homeba_cn.common.MAGAZINE
import solvivan.org.homeba_cn.common.SCENE
import solvivan.org.homeba_cn.common.SCENES
import solvivan.org.homeba_cn.common.SHARE_HOME
import solvivan.org.homeba_cn.data.domain.Splash
import solvivan.org.homeba_cn.data.net.UrlManager
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.activity.WebActivity
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.fragment.ADFragment
import solvivan.org.homeba_cn.view.fragment.AccountSettingFragment
import solvivan.org.homeba_cn.view.fragment.AddAddressFragment
import solvivan.org.homeba_cn.view.fragment.AddressFragment
import solvivan.org.homeba_cn.view.fragment.BindPhoneFragment
import solvivan.org.homeba_cn.view.fragment.ContactUsFragment
import solvivan.org.homeba_cn.view.fragment.FeedbackFragment
import solvivan.org.homeba_cn.view.fragment.GiftFragment
import solvivan.org.homeba_cn.view.fragment.MessageCenterFragment
import solvivan.org.homeba_cn.view.fragment.MessageCenterSubFragment
import solvivan.org.homeba_cn.view.fragment.PhoneFragment
import solvivan.org.homeba_cn.view.fragment.PictureQualitySettingFragment
import solvivan.org.homeba_cn.view.fragment.RenameFragment
import solvivan.org.homeba_cn.view.fragment.SignInFragment
import solvivan.org.homeba_cn.view.fragment.UserInfoFragment
import solvivan.org.homeba_cn.view.fragment.UserProfileFragment
import solvivan.org.homeba_cn.common.GOODS
import solvivan.org.homeba_cn.common.GOODS_COLLECTION_LIST
import solvivan.org.homeba_cn.common.GOODS_LIST
import solvivan.org.homeba_cn.data.domain.Category
import solvivan.org.homeba_cn.data.domain.Picture
import solvivan.org.homeba_cn.view.fragment.GoodsAlbumListFragment
import solvivan.org.homeba_cn.view.fragment.GoodsCategoryFragment
import solvivan.org.homeba_cn.view.fragment.GoodsCategoryListFragment
import solvivan.org.homeba_cn.view.fragment.GoodsCollectionListFragment
import solvivan.org.homeba_cn.view.fragment.GoodsDetailFragment
import solvivan.org.homeba_cn.view.fragment.GoodsDetailMoreFragment
import solvivan.org.homeba_cn.view.fragment.PicturesFragment
import solvivan.org.homeba_cn.view.fragment.CartFragment
import android.support.v4.app.FragmentManager
import solvivan.org.homeba_cn.common.ORDER
import solvivan.org.homeba_cn.common.ORDERS
import solvivan.org.homeba_cn.data.domain.Cart
import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.view.fragment.ConfirmOrderFragment
import solvivan.org.homeba_cn.view.fragment.OrderDetailFragment
import solvivan.org.homeba_cn.view.fragment.OrdersFragment
import solvivan.org.homeba_cn.view.fragment.PayOrderFragment
import solvivan.org.homeba_cn.view.fragment.PayResultFragment
import solvivan.org.homeba_cn.view.fragment.UserDiscountFragment
import solvivan.org.homeba_cn.view.fragment.CommentsFragment
import solvivan.org.homeba_cn.view.fragment.MagazineCollectionListFragment
import solvivan.org.homeba_cn.view.fragment.MagazineDetailFragment
import solvivan.org.homeba_cn.view.fragment.Report2Fragment
import solvivan.org.homeba_cn.view.fragment.ReportFragment
import solvivan.org.homeba_cn.view.fragment.SceneCollectionListFragment
import solvivan.org.homeba_cn.view.fragment.SceneDetailFragment
import solvivan.org.homeba_cn.view.fragment.SceneListFragment
import solvivan.org.homeba_cn.view.fragment.ShareHomeCollectionListFragment
import solvivan.org.homeba_cn.view.fragment.ShareHomeDetailFragment
import solvivan.org.homeba_cn.view.fragment.AddHouseInfoFragment
import solvivan.org.homeba_cn.view.fragment.AddOwnerInfoFragment
import solvivan.org.homeba_cn.view.fragment.PicturePreviewFragment
import solvivan.org.homeba_cn.view.fragment.SxjApply2Fragment
import solvivan.org.homeba_cn.view.fragment.SxjApplyFragment
import solvivan.org.homeba_cn.view.fragment.UserShareHomeListFragment
import solvivan.org.homeba_cn.view.fragment.VerifyingFragment
import solvivan.org.homeba_cn.view.widgets.gallery.GalleryActivity

/**
 * 页面跳转
 */
object Navigator {

    //启动页仍在显示时，进入广告页
    fun navigateFromSplash(fragment: SupportFragment, splash: Splash) {
        // isAdded is tested first, so fragmentManager!! is only reached on an attached fragment.
        // The ad page opens only when topFragment reports null for that manager; otherwise the
        // call does nothing.
        if (fragment.isAdded && SupportFragment.topFragment(fragment.fragmentManager!!) == null) {
            fragment.start(ADFragment.instance(splash))
        }
    }

    /**
     * Starts HomeActivity with a plain Intent and no flags, unlike openUrl.
     */
    fun navigateToMain(activity: Activity) {
        activity.startActivity(Intent(activity, HomeActivity::class.java))
    }

    //从 activity（广告、推送）打开链接：进入首页，由首页打开
    fun openUrl(activity: Activity, url: String?) {
        // CLEAR_TOP together with SINGLE_TOP clears the activities above an existing HomeActivity
        // and delivers this Intent to that instance instead of creating a new one. The link
        // travels in the URL extra.
        activity.startActivity(Intent(activity, HomeActivity::class.java)
            .putExtra(URL, url)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    //登录，fromGift 为从新人礼包进入，登录后领取礼包
    fun toLogin(fragment: SupportFragment, fromGift: Boolean = false) {
        // fromGift defaults to false and is forwarded to SignInFragment.
        fragment.start(SignInFragment.instance(fromGift))
    }

    //第三方登录后绑定手机号，替换登录页
    fun bindMobile(fragment: SupportFragment, unionId: String, fromGift: Boolean) {
        // startWithPop removes the sign-in page from the stack, so pressing back does not return
        // to it.
        fragment.startWithPop(BindPhoneFragment.instance(unionId, fromGift))
    }

    //更换已登录用户的手机号
    fun bindNewPhone(fragment: SupportFragment) {
        // Reuses BindPhoneFragment with an empty unionId and fromGift false, which is the only
        // difference from bindMobile.
        fragment.start(BindPhoneFragment.instance("", false))
    }

    //手机号管理
    fun toPhoneManagement(fragment: SupportFragment) {
        fragment.start(PhoneFragment())
    }

    //我的资料（头像、昵称、手机号、地址）
    fun toUserInfo(fragment: SupportFragment) {
        fragment.start(UserInfoFragment())
    }

    //个人资料（头像、昵称、生日、职业、城市）
    fun toUserProfile(fragment: SupportFragment) {
        fragment.start(UserProfileFragment())
    }

    fun toNickName(fragment: SupportFragment) {
        fragment.start(RenameFragment())
    }

    //收货地址，from 为 1 时选择地址后返回
    fun toAddressManagement(fragment: SupportFragment, from: Int = 0) {
        // Defaults to 0 when from is omitted.
        fragment.start(AddressFragment.instance(from))
    }

    //新增（address 为 null）或编辑地址
    fun toEditAddress(fragment: SupportFragment, address: Address?) {
        fragment.start(AddAddressFragment.instance(address))
    }

    fun toAccountSetting(fragment: SupportFragment) {
        fragment.start(AccountSettingFragment())
    }

    fun toImageQualitySetting(fragment: SupportFragment) {
        fragment.start(PictureQualitySettingFragment.instance())
    }

    fun toContactUs(fragment: SupportFragment) {
        fragment.start(ContactUsFragment())
    }

    //给客服写邮件
    fun openMail(fragment: SupportFragment) {
        // The recipient comes from the service_mail string. The chooser lists apps that handle
        // mailto and is titled with contact_mail.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + fragment.getString(R.string.service_mail)))
        fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.contact_mail)))
    }

    fun toFeedback(fragment: SupportFragment) {
        fragment.start(FeedbackFragment())
    }

    //新人礼包
    fun toGift(fragment: SupportFragment) {
        fragment.start(GiftFragment())
    }

    //网页，type 为 WebActivity.typeWeb 或 typeAboutUs
    fun toWeb(activity: Activity, url: String?, type: Int) {
        // Both values travel as Intent extras under URL and WebActivity.TYPE, and a null url is
        // passed through unchanged.
        activity.startActivity(Intent(activity, WebActivity::class.java)
            .putExtra(URL, url)
            .putExtra(WebActivity.TYPE, type))
    }

    //链接：app-link.example://<host>?... 按 host 打开页面，http(s) 链接在 WebActivity 打开，没有对应页面的不处理
    fun openUrlSchema(fragment: SupportFragment, schema: String?, context: Context? = null) {
        // A null schema or a detached fragment ends the call before anything opens. The branches
        // run in order: http and https links open as web pages unchanged, any scheme other than
        // SCHEMA is dropped, and then the host picks the page. Example: a SCHEMA link with host
        // GOODS and query id=12 opens goods detail 12, while an unknown host matches no branch and
        // nothing happens.
        val uri = Uri.parse(schema ?: return)
        val activity = fragment.activity ?: return
        when {
            uri.scheme == "http" || uri.scheme == "https" -> toWeb(activity, schema, WebActivity.typeWeb)
            uri.scheme != SCHEMA -> return
            // For the WEB host, the page opened is the link's own URL query parameter, not the
            // link itself.
            uri.host == WEB -> toWeb(activity, uri.getQueryParameter(URL), WebActivity.typeWeb)
            // The about-us address is built from UrlManager.hostWeb, not taken from the link, and
            // is opened with typeAboutUs.
            uri.host == ABOUT_US -> toWeb(activity, UrlManager.hostWeb + "h5/contacts", WebActivity.typeAboutUs)
            // The gift page opens without a login check here, and GiftFragment receives no
            // arguments.
            uri.host == NEW_GIFT -> toGift(fragment)
            // Switches to tab 2 only when the activity is a HomeActivity; any other activity
            // ignores the link.
            uri.host == SHARE_HOMES -> (activity as? HomeActivity)?.showTab(2)
            uri.host == GOODS -> toGoodsDetail(fragment, id(uri))
            // The GOODS_LIST host maps to the goods album page, keyed by the same id parameter.
            uri.host == GOODS_LIST -> toGoodsAlbum(fragment, id(uri))
            uri.host == GOODS_COLLECTION_LIST -> toGoodsCollections(fragment)
            uri.host == ORDERS -> toOrders(fragment)
            uri.host == ORDER -> openOrder(fragment, id(uri), null)
            uri.host == MAGAZINE -> openMagazine(fragment, id(uri))
            uri.host == SCENE -> openSceneDetail(fragment, id(uri))
            uri.host == SCENES -> toSceneList(fragment)
            uri.host == SHARE_HOME -> openShareHomeDetail(fragment, id(uri))
            // App.isOnLine() decides between the message center and the login page.
            uri.host == MESSAGE || uri.host == MESSAGES -> if (App.isOnLine()) toMessageCenter(fragment) else toLogin(fragment)
        }
    }

    /**
     * A missing or non-numeric id query parameter becomes 0: ?id=abc gives 0, and ?id=7 gives 7.
     */
    private fun id(uri: Uri): Int = uri.getQueryParameter("id")?.toIntOrNull() ?: 0

    //杂志详情
    fun openMagazine(fragment: SupportFragment, id: Int) {
        fragment.start(MagazineDetailFragment.instance(id))
    }

    //场景列表
    fun toSceneList(fragment: SupportFragment) {
        fragment.start(SceneListFragment())
    }

    //场景详情，view 为转场的共享元素（这里不做转场动画）
    fun openSceneDetail(fragment: SupportFragment, id: Int, view: View? = null) {
        fragment.start(SceneDetailFragment.instance(id))
    }

    //分享家详情，views 为转场的共享元素（这里不做转场动画）
    fun openShareHomeDetail(fragment: SupportFragment, id: Int, vararg views: View) {
        fragment.start(ShareHomeDetailFragment.instance(id))
    }

    //评论列表，type 为 CommentsFragment.TYPE_*
    fun toComments(fragment: SupportFragment, id: Int, type: Int) {
        fragment.start(CommentsFragment.instance(id, type))
    }

    //举报评论：选择原因
    fun toReport(fragment: SupportFragment, commentId: Int) {
        fragment.start(ReportFragment.instance(commentId))
    }

    //举报评论：填写说明，替换选择原因的页面
    fun toReport2(fragment: SupportFragment, commentId: Int, reason: String) {
        // startWithPop drops the reason page, so pressing back from the description page skips it.
        fragment.startWithPop(Report2Fragment.instance(commentId, reason))
    }

    //我喜欢的场景、分享家、杂志
    fun toSceneCollection(fragment: SupportFragment) {
        fragment.start(SceneCollectionListFragment())
    }

    fun toShareHomeCollection(fragment: SupportFragment) {
        fragment.start(ShareHomeCollectionListFragment())
    }

    fun toMagazineCollection(fragment: SupportFragment) {
        fragment.start(MagazineCollectionListFragment())
    }

    //商品详情
    fun toGoodsDetail(fragment: SupportFragment, id: Int) {
        fragment.start(GoodsDetailFragment.instance(id))
    }

    //商品分类
    fun toGoodsCategory(fragment: SupportFragment) {
        fragment.start(GoodsCategoryFragment())
    }

    //分类的商品，从第 index 个分类开始
    fun openCategory(fragment: SupportFragment, categories: List<Category>, index: Int) {
        // The list is copied into an ArrayList for the factory. index is passed as given, with no
        // range check here.
        fragment.start(GoodsCategoryListFragment.instance(ArrayList(categories), index))
    }

    //商品专辑（发现页推荐的商品）
    fun toGoodsAlbum(fragment: SupportFragment, id: Int) {
        fragment.start(GoodsAlbumListFragment.instance(id))
    }

    //商品详情的更多：0 设计故事，1 商品参数，2 场景
    fun showMore(fragment: SupportFragment, type: Int, obj: Parcelable) {
        fragment.start(GoodsDetailMoreFragment.instance(type, obj))
    }

    //看图
    fun showPictures(fragment: SupportFragment, pictures: ArrayList<Picture>) {
        fragment.start(PicturesFragment.instance(pictures))
    }

    //我喜欢的商品
    fun toGoodsCollections(fragment: SupportFragment) {
        fragment.start(GoodsCollectionListFragment())
    }

    //购物车
    fun toCart(fragment: SupportFragment) {
        fragment.start(CartFragment())
    }

    //确认订单
    fun toOrderConfirm(fragment: SupportFragment, carts: List<Cart>) {
        // Carts are copied into a new ArrayList, so later additions or removals in the caller's
        // list do not reach the factory argument.
        fragment.start(ConfirmOrderFragment.instance(ArrayList(carts)))
    }

    //支付订单，替换确认订单页（或订单详情）
    fun toOrderSuccess(fragment: SupportFragment, order: Order) {
        fragment.startWithPop(PayOrderFragment.instance(order))
    }

    //支付结果，替换支付页
    fun pageToPayResultFragment(fragment: SupportFragment, type: String) {
        fragment.startWithPop(PayResultFragment.instance(type))
    }

    //关闭所有页面，回到首页第一个 tab
    fun pageToHomePage(fragment: SupportFragment) {
        // If the host is not a HomeActivity, the call does nothing. popBackStackImmediate with a
        // null name and POP_BACK_STACK_INCLUSIVE pops every back-stack entry synchronously before
        // tab 0 is shown.
        val activity = fragment.activity as? HomeActivity ?: return
        activity.supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        activity.showTab(0)
    }

    //关闭所有页面，打开我的订单
    fun pageToHomePageWithOrder(fragment: SupportFragment, activity: HomeActivity? = null) {
        // An explicit activity takes precedence over the fragment's own. After the stack is
        // cleared, OrdersFragment is started from whatever getActivityContext returns.
        val home = activity ?: fragment.activity as? HomeActivity ?: return
        home.supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        toOrders(home.getActivityContext())
    }

    //我的订单
    fun toOrders(fragment: SupportFragment) {
        fragment.start(OrdersFragment())
    }

    //订单详情
    fun openOrder(fragment: SupportFragment, id: Int, view: View?) {
        fragment.start(OrderDetailFragment.instance(id))
    }

    //优惠券：type 为 UserDiscountFragment.TYPE_DISCOUNT（我的）、TYPE_EXPIRATION_DISCOUNT（过期）、TYPE_USE_DISCOUNT（为订单选择）
    fun toUserDiscount(fragment: SupportFragment, type: Int, goodsIds: String = "", counts: String = "") {
        // goodsIds and counts default to empty strings for callers that have no order.
        fragment.start(UserDiscountFragment.instance(type, goodsIds, counts))
    }

    //消息中心（需登录）
    fun toMessageCenter(fragment: SupportFragment) {
        fragment.start(MessageCenterFragment())
    }

    //一类消息：type 为 system 或 order
    fun toMessages(fragment: SupportFragment, type: String) {
        fragment.start(MessageCenterSubFragment.instance(type))
    }

    //分享家申请，按 User.apply_share_home：1 申请审核中，2 通过后上传图片，3 图片审核中，其他为填写申请
    fun toShareHomeApply(fragment: SupportFragment) {
        // A null current user yields null here and falls to the else branch, so the application
        // form opens.
        fragment.start(when (App.getCurrentUser()?.apply_share_home) {
            1 -> VerifyingFragment.instance(1)
            2 -> SxjApply2Fragment()
            3 -> VerifyingFragment.instance(2)
            else -> SxjApplyFragment.instance()
        })
    }

    /**
     * A null houseInfo is handed to the factory unchanged; what null means is decided there.
     */
    fun toHouseInfoFragment(fragment: SupportFragment, houseInfo: HouseInfoEvent?) {
        fragment.start(AddHouseInfoFragment.instance(houseInfo))
    }

    fun toOwnerInfoFragment(fragment: SupportFragment, ownerInfo: OwnerInfoEvent?) {
        fragment.start(AddOwnerInfoFragment.instance(ownerInfo))
    }

    //预览第 index 张图片，可删除
    fun navigateToPicture(fragment: SupportFragment, uris: List<Uri>, index: Int) {
        // The uris are copied into an ArrayList, and index picks the picture shown first.
        fragment.start(PicturePreviewFragment.instance(ArrayList(uris), index))
    }

    //从相册选图，最多 max 张
    fun navigateToImageSelect(activity: Activity, max: Int, multi: Boolean) {
        // The picker is a separate activity, and max and multi go to its createIntent.
        activity.startActivity(GalleryActivity.createIntent(activity, max, multi))
    }

    //我发布的分享家
    fun toUserShareHomes(fragment: SupportFragment) {
        fragment.start(UserShareHomeListFragment())
    }
}
