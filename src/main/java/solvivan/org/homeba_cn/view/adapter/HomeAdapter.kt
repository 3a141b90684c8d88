/*
 * Supplies a fixed number of home pages, set by counts, each page being a fragment that
 * FragmentFactory returns for its position.
 */
package solvivan.org.homeba_cn.view.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import solvivan.org.homeba_cn.common.FragmentFactory
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment

class HomeAdapter(manager: FragmentManager?,val counts:Int) :
 FragmentPagerAdapter(manager){
    /**
     * FragmentPagerAdapter calls this only when the manager does not already hold a fragment for
     * that position, so each page is created once and then reused.
     */
    override fun getItem(position: Int): Fragment {
        return createFragment(position)
    }

    override fun getCount(): Int {
        return counts
    }
    fun createFragment(position: Int): BaseFragment<HomeActivity, BasePresenter<*>>{
        return FragmentFactory.getFragment(position)
    }

}
