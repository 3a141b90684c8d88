/*
 * Supplies the shared lifecycle for fragments: it keeps the attached activity, inflates the layout
 * named by resId, then runs the subclass's initView and initData hooks before starting the
 * presenter. The presenter is built lazily through initPresenter and is told about creation and
 * destruction, and any failure in those calls is printed rather than thrown. Rx disposables passed
 * to addSubscription are gathered into one CompositeDisposable, which is cleared on detach.
 */
package solvivan.org.homeba_cn.view.base

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatDelegate
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.KeyboardUtil
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.interfaces.BaseView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.properties.Delegates

abstract class BaseFragment<T : BaseActivity<*>, out E : BasePresenter<*>> : SupportFragment(), BaseView {
    /**
     * Assigned in onAttach; reading it before attach throws IllegalStateException because of
     * Delegates.notNull.
     */
    var mActivity: T by Delegates.notNull()
    /**
     * Built on first access, normally in onViewCreated or onDestroy, so a subclass's initPresenter
     * may rely on the fields set by then.
     */
    val mPresenter: E by lazy { initPresenter() }
    val mFragmentContentId: Int by lazy { getFragmentContentId() }
    open fun getFragmentContentId(): Int = 0
    open fun initPresenter(): E = throw UnsupportedOperationException()
    val subscriptions = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.debugDefaultTag(javaClass.simpleName + "  onCreate...")
        super.onCreate(savedInstanceState)
        // Without arguments handleArguments is skipped, so overrides never receive null.
        val args = arguments ?: return
        handleArguments(args)
    }

    open fun handleArguments(args: Bundle) {}

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Because of type erasure, the cast only checks against BaseActivity; a mismatch with T
        // surfaces later where mActivity is used.
        this.mActivity = context as T
    }

    var mView: View? = null
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        LogUtils.debugDefaultTag(javaClass.simpleName + "  onCreateView...")
        // Passing false lets the container supply layout params while the fragment manager does
        // the attaching.
        mView = inflater!!.inflate(resId, container, false)
        return mView

    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.debugDefaultTag(javaClass.simpleName + "  onViewCreated....")
        // The order matters: views are set up before initData, and both finish before the
        // presenter's onCreate.
        initView(view!!, savedInstanceState)
        initData()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val colorStateList = ColorStateList.valueOf(Color.RED)
            val rippleDrawable = RippleDrawable(colorStateList, null, null)
            rippleDrawable.isVisible
        }
        // A subclass that keeps the default initPresenter makes this access throw
        // UnsupportedOperationException, which the catch prints and otherwise ignores.
        try {
            mPresenter.onCreate()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun onDetach() {
        super.onDetach()
        // clear disposes every added disposable but leaves the container usable if the fragment
        // attaches again.
        subscriptions.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.debugDefaultTag(javaClass.simpleName + "  onDestroy...")
        try {
            mPresenter.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    abstract val resId: Int
    abstract fun initView(view: View, savedInstanceState: Bundle?)
    abstract fun initData()

    override fun _getContext(): Context {
        return mActivity
    }

    /**
     * Null disposables are dropped silently.
     */
    override fun addSubscription(sub: Disposable?) {
        if (sub != null) {
            subscriptions.add(sub)
        }
    }

    override fun error() {}
    fun back() {
        mActivity.onBackPressed()
    }

    fun closeKeyBoard() {
        val view = mActivity.currentFocus
        if (view != null) {
            KeyboardUtil.hideKeyboard(view, mActivity)
        }
    }

    fun openKeyBoard() {
        val view = mActivity.currentFocus
        if (view != null) {
            KeyboardUtil.showKeyboard(view, mActivity)
        }
    }

    /**
     * Returns false and opens the login screen when App reports offline, so callers should stop
     * their action.
     */
    fun checkLogin(): Boolean {
        return if (App.isOnLine()) {
            true
        } else {
            Navigator.toLogin(this)
            false
        }
    }

    override fun _getString(id: Int): String {
        return resources.getString(id)
    }


    companion object {
        /**
         * Runs once, when the class is first loaded.
         */
        init {
            // Allows vector drawables to be loaded from resources
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

}
