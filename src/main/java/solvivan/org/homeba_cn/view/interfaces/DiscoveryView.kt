/*
 * Discovery screen callbacks: the banner and the first page arrive separately, then pages are
 * appended and failures reported.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Discovery
import solvivan.org.homeba_cn.data.domain.Picture

interface DiscoveryView : BaseView {
    fun showBanner(data: List<Picture>)
    fun showDiscoveryList(data: List<Discovery>)
    //null：没有更多了
    fun appendDiscoveryList(arrayList: List<Discovery>?)
    fun onFail()
}
