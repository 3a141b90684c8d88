/*
 * Pages through the goods of one category. It keeps the current page in mPage and the page limit
 * from the latest response in mPageSize. A refresh resets to page 1. A load-more increments first
 * and, once past the limit, signals the end with showMoreData(null) instead of requesting. Each
 * response's data list goes to showRefreshData or showMoreData according to the isRefresh flag
 * captured in the subscriber.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.view.interfaces.GoodsListPagerView

/**
 * 按商品分类分页获取商品列表
 */
class GoodsListPagerPresenter(view: GoodsListPagerView) : BasePresenter<GoodsListPagerView>(view)
{
    //请求的页码数
    private var mPage = 1

    private var mPageSize = 0

    /**
     * 获取列表数据
     */
    fun fetchListData(categoryId: Int , isRefresh : Boolean = true /*下拉刷新还是上拉加载*/)
    {
        //调用ServiceGenerator中创建好的方法
        //指明返回的数据允许被Goods数据类包容
        var subscriber: RxSubscriber<List<Goods>>? = null

        //如果是下拉刷新则设置分页信息为1
        if (isRefresh)
        {
            mPage = 1
        }
        //如果是从上拉加载到更多数据，则只需要更改下一页需要的信息即可
        else
        {
            mPage++
            if (mPage > mPageSize)
            {
                view.showMoreData(null)
                return
            }
        }

        subscriber = ServiceGenerator.goodsService()
                ?.getGoodsByCategory(categoryId, mPage)
                ?.compose(RxSchedulers.applySchedulers())
                ?.map {
                    // Stored before _onNext runs, so the next load-more is checked against this
                    // response's limit.
                    mPageSize = it.pageSize
                    it.data!!
                }?.subscribeWith(object : RxSubscriber<List<Goods>>()
        {
            override fun _onNext(t: List<Goods>)
            {
                if (isRefresh)
                {
                    view.showRefreshData(t)
                } else
                {
                    view.showMoreData(t)
                }
            }

            override fun _onError(msg: String): Boolean {

                if (isRefresh)
                {
                    view.onRefreshError()
                }
                else
                {
                    view.onLoadMoreError()
                    // Only load-more rolls back; a failed refresh leaves mPage at 1.
                    mPage--
                }

                return super._onError(msg)
            }
        })

        //将订阅事件交给View管理
        view.addSubscription(subscriber)
    }
}
