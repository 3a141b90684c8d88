/*
 * Pages over data, building each page view on demand with helper and adding it to or removing it
 * from the container.
 */
package solvivan.org.homeba_cn.view.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class BasePagerAdapter<T>(var data:List<T>,var helper:(t:T,pos:Int)->View) :PagerAdapter(){
    override fun isViewFromObject(view: View?, obj: Any?)=view==obj

    override fun getCount()=data.size

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        val view=helper(data[position],position)
        container?.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup?, position: Int, item: Any?) {
        container?.removeView(item as View?)
    }


    override fun getItemPosition(item: Any?): Int {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so a replaced data list shows up.
        return POSITION_NONE
    }
}
