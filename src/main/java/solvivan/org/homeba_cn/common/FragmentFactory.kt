/*
 * Hands out the fragments typed to HomeActivity by position 0 to 3. Each fragment is created on
 * its first request and cached behind a SoftReference, so it is reused until memory pressure
 * clears it and is then rebuilt. The cache lives in a singleton object, so it is shared across the
 * whole process.
 */
package solvivan.org.homeba_cn.common

import android.util.SparseArray
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.fragment.DiscoveryFragment
import solvivan.org.homeba_cn.view.fragment.GoodsListFragment
import solvivan.org.homeba_cn.view.fragment.ShareHomeListFragment
import solvivan.org.homeba_cn.view.fragment.UserFragment
import java.lang.ref.SoftReference

object FragmentFactory {
    private val arr = SparseArray<SoftReference<BaseFragment<HomeActivity, BasePresenter<*>>?>>()

    fun getFragment(pos:Int): BaseFragment<HomeActivity, BasePresenter<*>> {
        var fragment: BaseFragment<HomeActivity, BasePresenter<*>>? = null
        // A missing key and a cleared reference both leave fragment null, and both cases fall
        // through to creation.
        if (arr.get(pos) != null) {
            fragment = arr.get(pos).get()
        }
        if (fragment == null) {
            when (pos) {
                0 -> {
                    fragment = DiscoveryFragment()
                }
                1 -> {
                    fragment = GoodsListFragment()
                }
                2 -> {
                    fragment = ShareHomeListFragment()
                }
                3 -> {
                    fragment = UserFragment()
                }
                else -> {
                }
            }
            arr.put(pos, SoftReference(fragment))
        }

        // Callers must pass 0 to 3; any other pos leaves fragment null here.
        return fragment!!
    }
}
