/*
 * Base activity that adds root fragments tagged with their class name and routes the back key in
 * order: the top back-stack page, then a visible root fragment, and only then the default
 * behaviour.
 */
package solvivan.org.homeba_cn.view.base

import android.support.v7.app.AppCompatActivity

/**
 * activity 基类：加载根 fragment，返回键先交给最上层的页面 fragment。
 */
abstract class AutoLayoutActivity : AppCompatActivity() {

    /**
     * Not put on the back stack, so back never removes a root fragment; findFragment relies on the
     * class-name tag.
     */
    fun loadRootFragment(containerId: Int, fragment: SupportFragment) {
        supportFragmentManager.beginTransaction()
            .add(containerId, fragment, fragment.javaClass.name)
            .commit()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : SupportFragment> findFragment(fragmentClass: Class<T>): T? {
        // Finds only fragments added under their class-name tag, such as those from
        // loadRootFragment.
        return supportFragmentManager.findFragmentByTag(fragmentClass.name) as T?
    }

    override fun onBackPressed() {
        val top = SupportFragment.topFragment(supportFragmentManager)
        if (top != null) {
            // The top page either handles back itself or is popped, so the activity never finishes
            // while a page is open.
            if (!top.onBackPressedSupport()) top.pop()
            return
        }
        // 没有打开的页面时交给当前显示的根 fragment（如首页当前的 tab）
        val current = supportFragmentManager.fragments
            .firstOrNull { it is SupportFragment && it.isVisible && it.userVisibleHint } as SupportFragment?
        if (current == null || !current.onBackPressedSupport()) {
            // Reached when no root fragment is visible or when the visible one declined.
            super.onBackPressed()
        }
    }
}
