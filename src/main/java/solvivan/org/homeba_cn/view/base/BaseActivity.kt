/*
 * Base activity for MVP screens. onCreate inflates the layout named by resId, sets it as the
 * content view with a white status bar, then calls initView and then initData. The presenter comes
 * from initPresenter, which is called lazily the first time mPresenter is read. Disposables passed
 * to addSubscription are collected in one CompositeDisposable and disposed in onDestroy, which
 * also hides the keyboard through mView. Lifecycle and touch callbacks are forwarded to Bugtags
 * and MobclickAgent.
 */
package solvivan.org.homeba_cn.view.base

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.KeyboardUtil
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.view.interfaces.BaseView
import com.bugtags.library.Bugtags
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * activity ，采用mvp設計。
 * 所有activity的 基类。持有Presenter和view
 */
abstract class BaseActivity<T : BasePresenter<*>> : AutoLayoutActivity(), BaseView {

    //layout name
    private val LAYOUT_LINEARLAYOUT = "LinearLayout"
    private val LAYOUT_FRAMELAYOUT = "FrameLayout"
    private val LAYOUT_RELATIVELAYOUT = "RelativeLayout"

    //打印日志用的tag，子类可使用
    protected val TAG = this.javaClass.simpleName

    //本页面的layout id
    abstract val resId: Int

    //presenter，采取lazy的方式创建，在需要的时候才create
    // 获取泛型 T 指定的 presenter。请使用这个属性访问Presenter的实例
    val mPresenter: T by lazy {
        // Runs at most once, on the first read of mPresenter, so the presenter is not built until
        // a subclass actually uses it.
        initPresenter()
    }

    open fun initPresenter(): T {
        // This default throws, so a subclass that does not override initPresenter must never read
        // mPresenter.
        throw UnsupportedOperationException()
    }

    /**  dispose管理器  */
    val subscriptions = CompositeDisposable()

    // bugtags ,友盟 ，页面开始和被覆盖之前 跟踪
    override fun onResume() {
        super.onResume()
        Bugtags.onResume(this)
        MobclickAgent.onResume(this)
    }

    // bugtags ,友盟  跟踪页面能被覆盖
    override fun onPause() {
        super.onPause()
        Bugtags.onPause(this)
        MobclickAgent.onPause(this)
    }

    /**
     * 初始化界面
     */
    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * 初始化数据
     */
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtils.debugDefaultTag(this.javaClass.simpleName + "  onCreate...")
        mContext = this
        // A zero resId means no layout was given, so onCreate throws here before any view is
        // inflated.
        if (resId == 0) {
            throw RuntimeException("please set content res id!")
        } else {
            // mView is lateinit, and onDestroy passes it to closeKeyBoard, so it has to be
            // assigned on this path.
            mView = View.inflate(this, resId, null)

            setContentView(mView)

            //设置白色的状态栏
            com.githang.statusbar.StatusBarCompat.setStatusBarColor(window, resources.getColor(R.color.white), true)
            // initView runs before initData, so data setup can rely on views that initView has
            // prepared.
            initView(savedInstanceState)
            initData()
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // handleIntent takes a non-null Intent, so a null intent is ignored here.
        if (intent != null) {
            handleIntent(intent)
        }
    }

    open fun handleIntent(intent: Intent) {}


    override fun onDestroy() {
        super.onDestroy()
        // This disposes every subscription added through addSubscription. After this call, RxJava
        // disposes anything added to the composite right away.
        subscriptions.dispose()
        closeKeyBoard(mView)
        LogUtils.debugDefaultTag(this.javaClass.simpleName + "  onDestroy...")
    }


    fun get_Drawable(id: Int): Drawable {
        return resources.getDrawable(id)
    }

    fun get_String(id: Int): String = resources.getString(id)

    override fun _getContext(): Context {
        return this
    }

    override fun addSubscription(sub: Disposable?) {
        // Null disposables are skipped, so callers can pass a subscription result without checking
        // it first.
        if (sub != null)
            subscriptions.add(sub)
    }


    //获取这个activity 需要的fragment的id。如果为0则不使用
    open fun getFragmentContentId(): Int {
        // A return value of 0 means the activity has no fragment container.
        return 0
    }

    override fun error() {

    }

    private  var mAlertDialog: AlertDialog?=null
     var mContext: BaseActivity<T>?=null

    lateinit var mFragment: SupportFragment
     var keyBoardView: View? = null
     lateinit var mView: View

    //公有的方法


    fun requestPermission(permission: String,
                          rationale: String, requestCode: Int) {
        // This is true only after an earlier denial, as long as the user did not also ask never to
        // be asked again.
        val provideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                permission)
        if (provideRationale) {
            // When a rationale is needed, the request waits until OK is tapped. The cancel button
            // has a null listener, so cancelling just closes the dialog and requests nothing.
            val listener = DialogInterface.OnClickListener { dialog, which ->
                ActivityCompat.requestPermissions(this@BaseActivity,
                        arrayOf(permission), requestCode)
            }
            showAlertDialog(getString(R.string.permission_title_rationale), rationale,
                    listener, getString(R.string.label_ok), null, getString(R.string.label_cancel))
        } else {
            // When no rationale is needed, the system permission prompt is shown directly.
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        }
    }

    protected fun showAlertDialog(title: String?, message: String?,
                                  onPositiveButtonClickListener: DialogInterface.OnClickListener?,
                                  positiveText: String,
                                  onNegativeButtonClickListener: DialogInterface.OnClickListener?,
                                  negativeText: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener)
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener)
        // show() builds and displays the dialog in one call. Each new dialog replaces the previous
        // reference in mAlertDialog.
        mAlertDialog = builder.show()
    }

     fun back() {
        onBackPressed()
    }

    /**
     * 关闭键盘，传入任意view，不要求与输入法有关联
     * @param view
     */
     fun closeKeyBoard(view: View) {
        KeyboardUtil.hideKeyboard(view, this)
    }


    /**
     * 打开键盘，需要传入可输入的view
     * @param view
     */
    fun openKeyBoard(view: View) {
        KeyboardUtil.showKeyboard(view, this)
    }

    /**
     * 判断非空
     * @param o
     */
    fun checkNotNull(o: Any?): Boolean {
        return o != null
    }

    //下面是重写的方法

    // bugtags，activity ，事件分发的时候跟踪事件
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Bugtags sees every touch before normal dispatch. The result still comes from the
        // superclass, so touch handling itself does not change.
        Bugtags.onDispatchTouchEvent(this, event) //activity 确保有bugtags的android sdk,才能调用
        return super.dispatchTouchEvent(event)
    }
    //申请权限，由子类重写
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The results go to the superclass only. Subclasses that call requestPermission override
        // this method to react to the requestCode.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    //获取本地化字符串
    override  fun _getString(id: Int): String {
        return getString(id)
    }
}
