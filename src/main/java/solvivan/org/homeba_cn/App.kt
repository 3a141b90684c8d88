package solvivan.org.homeba_cn

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import android.support.v7.app.AppCompatDelegate
import android.text.TextUtils
import solvivan.org.homeba_cn.common.AppConfig
import solvivan.org.homeba_cn.data.DeviceStore
import solvivan.org.homeba_cn.data.domain.User
import solvivan.org.homeba_cn.data.event.UserEvent
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.view.widgets.ClassicsHeader
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.HuaWeiRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.bugtags.library.Bugtags
import com.facebook.stetho.Stetho
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.Config
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import kotlin.properties.Delegates

open class App : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Must be set first: the steps below read application, and a Delegates.notNull property
        // throws IllegalStateException if read before it is assigned.
        application = this
        MultiDex.install(application)
        com.squareup.leakcanary.LeakCanary.install(application)
        ServiceGenerator.init(this)
        Stetho.initializeWithDefaults(this)
        umengConfig()
        initSRL()
        initCloudChannel(null)


        DataManager.fetchUserInfo()
        DataManager.fetchMessage()
        initBugtags()


    }

    private object HeaderCreator : DefaultRefreshHeaderCreater {
        /**
         * A new header is built for each refresh layout, so instances are never shared.
         */
        override fun createRefreshHeader(context: Context, layout: RefreshLayout): ClassicsHeader {
            return ClassicsHeader(context)
                .apply {
                    setSpinnerStyle(SpinnerStyle.Translate)
                }
        }
    }

    private fun initSRL() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(HeaderCreator)
    }

    private fun initBugtags() {
        Bugtags.start(AppConfig.bugtagsAppKey(), this, 0);

    }


    private fun umengConfig() {
        channel = PriceFormatter.readChannel(application, "channel-")
        // Falls back to "default" so analytics always receives a non-empty channel.
        if (TextUtils.isEmpty(channel)) {
            channel = "default"
        }
        MobclickAgent.startWithConfigure(
            MobclickAgent.UMAnalyticsConfig(
                application,
                AppConfig.umengAppKey(),
                channel,
                MobclickAgent.EScenarioType.E_UM_NORMAL
            )
        )
        PlatformConfig.setWeixin(AppConfig.weixinAppId(), AppConfig.weixinAppSecret())
        PlatformConfig.setSinaWeibo(
            AppConfig.sinaAppKey(),
            AppConfig.sinaAppSecret(),
            "http://sns.whalecloud.com"
        )
        Config.DEBUG = false

        // Assigned here, so umShareAPI can only be read after onCreate has run umengConfig.
        umShareAPI = UMShareAPI.get(this);

    }

    companion object {
        val TAG: String = "APP"
        var application: App by Delegates.notNull()
        var umShareAPI: UMShareAPI by Delegates.notNull()

        var channel: String = ""

        var token: String? = ""
            get() {
                if (TextUtils.isEmpty(field)) {
                    // An empty cached token falls back to the stored one, so after a restart the
                    // first read reloads the saved token.
                    field = DeviceStore.readUserToken()
                }
                return field
            }
            set(value) {
                field = value
                // Every write is persisted, including the empty string that signOut stores.
                DeviceStore.saveUserToken(value)
            }

        init {
            // Runs once, when the companion object is first loaded.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        lateinit var pushService: CloudPushService
        private var msgUnreadCount: HashMap<String, Int> = hashMapOf()
        fun getCurrentUser(): User? {
            return DeviceStore.readUserInfo()
        }

        private var currentUser: User? = null

        fun setCurrentUser(value: User?) {
            // The user is kept only while a token exists; with an empty token, null is saved and
            // broadcast whatever value was passed.
            currentUser = if (TextUtils.isEmpty(token)) null else value
            DeviceStore.saveUserInfo(currentUser)
            LogUtils.debugDefaultTag("currentUser...")
            EventBus.post(UserEvent(currentUser))

        }

        fun isOnLine(): Boolean {
            return !TextUtils.isEmpty(token)
        }

        fun signOut() {
            // The token is cleared before setCurrentUser, so the saved user and the posted
            // UserEvent both carry null.
            token = ""
            setCurrentUser(null)
            msgUnreadCount["system"] = 0
            msgUnreadCount["order"] = 0
            DataManager.carts.clear()
        }

        private var hasMsg: Boolean = false
        private var sysMsgUnreadCount: Int = 0
        private var orderMsgUnreadCount: Int = 0
        private var pictureQuality: Int = 0

        fun getMsgUnreadCount(): HashMap<String, Int> {
            return msgUnreadCount
        }

        fun setMsgUnreadCount(value: HashMap<String, Int>) {
            // Replaces the whole map; the count setters then write into the new map.
            msgUnreadCount = value
        }

        fun getSysMsgUnreadCount(): Int {
            // A missing key counts as 0, so an empty map reads as no unread messages.
            return msgUnreadCount["system"] ?: 0
        }

        fun setSysMsgUnreadCount(value: Int) {
            msgUnreadCount["system"] = value
        }

        fun getOrderMsgUnreadCount(): Int {
            return msgUnreadCount["order"] ?: 0
        }

        fun setOrderMsgUnreadCount(value: Int) {
            msgUnreadCount["order"] = value
        }

        fun getHasMsg(): Boolean {
            // Derived from the two counts, not from hasMsg: system 0 and order 3 gives true.
            return getSysMsgUnreadCount() != 0 || getOrderMsgUnreadCount() != 0
        }

        fun setHasMsg(value: Boolean) {
            hasMsg = value
        }

        fun getPictureQuality(): Int {
            return DeviceStore.readPictureQualitySetting()
        }

        fun setPictureQuality(value: Int) {
            pictureQuality = value
            DeviceStore.writePictureQualitySetting(value)
        }

        fun initCloudChannel(callback: (() -> Unit)? = null) {
            LogUtils.debug(TAG, "init cloudchannel  ")
            PushServiceFactory.init(App.application)
            // Assigned before register so the success callback can read pushService; a lateinit
            // read before this line throws.
            pushService = PushServiceFactory.getCloudPushService()
            pushService.setLogLevel(2)
            // 注册推送服务
            pushService.register(App.application, object : CommonCallback {

                override fun onSuccess(response: String) {

                    // The device id is stored only on success; a failure is just logged and leaves
                    // the stored id unchanged.
                    DeviceStore.saveDeviceId(pushService.deviceId)
                    LogUtils.debug(TAG, "init cloudchannel success  deviceid=")
                }

                override fun onFailed(errorCode: String, errorMessage: String) {
                    LogUtils.debug(
                        TAG, "init cloudchannel failed -- errorcode:" + errorCode +
                                " -- errorMessage:" + errorMessage
                    )
                }
            })


            // 小米通道注册
            MiPushRegister.register(App.application, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY")
            // 华为通道注册
            HuaWeiRegister.register(App.application)


        }

    }


}
