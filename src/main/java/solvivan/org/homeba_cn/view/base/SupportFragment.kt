/*
 * Page stack built on the host's FragmentManager back stack. start adds a page to the host's
 * container and names its back-stack entry with the page's own unique tag, so topFragment can map
 * the last entry back to its fragment. pop removes the top entry and tells the page now on top
 * that it is visible again.
 */
package solvivan.org.homeba_cn.view.base

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.View

/**
 * 页面 fragment：在宿主 activity 的 fragment 容器（BaseActivity.getFragmentContentId）中打开新页面（start），
 * 关闭自己（pop）。页面重新回到最上层时回调 onSupportVisible，返回键先交给最上层页面的 onBackPressedSupport。
 */
open class SupportFragment : Fragment() {

    fun start(fragment: SupportFragment) {
        // Throws if this fragment is no longer attached.
        start(activity!!, fragment)
    }

    //关闭自己后打开新页面
    fun startWithPop(fragment: SupportFragment) {
        // Captured before popping, because this fragment is detached afterwards and activity
        // becomes null.
        val activity = activity!!
        // Removes the last entry, which is this page when it is on top.
        fragmentManager!!.popBackStackImmediate()
        start(activity, fragment)
    }

    fun pop() {
        // Already detached: nothing to pop.
        val fm = fragmentManager ?: return
        fm.popBackStackImmediate()
        // Covered pages were never paused, so they get no onResume when uncovered; they are told
        // here instead.
        topFragment(fm)?.onSupportVisible()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Only pages opened by start have a tag equal to a back-stack name; root fragments do not
        // match.
        super.onViewCreated(view, savedInstanceState)
        // 打开的页面盖在下层页面之上，不让点击穿透
        if (isAddedToBackStack()) view?.isClickable = true
    }

    override fun onResume() {
        super.onResume()
        // Runs for every fragment that resumes, including the ones under the top page.
        onSupportVisible()
    }

    /** 页面显示在最上层时 */
    open fun onSupportVisible() {}

    /** 返回 true 表示已处理返回键 */
    open fun onBackPressedSupport(): Boolean = false

    /**
     * Throws instead of returning null when the view is not created yet or already destroyed.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View")

    fun requireContext(): Context = context ?: throw IllegalStateException("Fragment $this not attached to a context")

    /**
     * Scans every back-stack entry for a name equal to this fragment's tag.
     */
    private fun isAddedToBackStack(): Boolean {
        val fm = fragmentManager ?: return false
        return (0 until fm.backStackEntryCount).any { fm.getBackStackEntryAt(it).name == tag }
    }

    companion object {
        /**
         * The host must be a BaseActivity, or the cast throws ClassCastException.
         */
        fun start(activity: FragmentActivity, fragment: SupportFragment) {
            val fm = activity.supportFragmentManager
            // The identity hash is added so that two open pages of the same class get different
            // tags and different back-stack names.
            val tag = fragment.javaClass.name + "@" + System.identityHashCode(fragment)
            fm.beginTransaction()
                .add((activity as BaseActivity<*>).getFragmentContentId(), fragment, tag)
                .addToBackStack(tag)
                .commit()
            // Runs the commit at once, so the page is on the back stack and topFragment finds it
            // as soon as start returns.
            fm.executePendingTransactions()
        }

        /** 最上层打开的页面，没有时为 null */
        fun topFragment(fm: FragmentManager): SupportFragment? {
            if (fm.backStackEntryCount == 0) return null
            // The entry name is the tag set in start, so the last entry resolves to the top page.
            return fm.findFragmentByTag(fm.getBackStackEntryAt(fm.backStackEntryCount - 1).name) as SupportFragment?
        }
    }
}
