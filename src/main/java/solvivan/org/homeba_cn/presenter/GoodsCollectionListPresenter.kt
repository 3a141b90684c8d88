/*
 * Requests collected goods one page at a time and feeds them to the view. A refresh restarts at
 * page 1. A load-more moves mPage forward and stops once it passes mPageSize, which each response
 * resets in the map step. Success and failure go to the refresh or load-more callbacks, and the
 * subscription is handed to the view.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.view.interfaces.GoodsCollectionListView

class GoodsCollectionListPresenter(view : GoodsCollectionListView) : BasePresenter<GoodsCollectionListView>(view)
{
    /**
     * Stays 0 until a response arrives, so a load-more before that calls showMoreData(null)
     * without making a request.
     */
    private var mPageSize = 0

    //当前页
    private var mPage = 1

    /**
     * 获取收藏商品列表
     * 无需提交分类ID/id
     */
    fun fetchListData(isRefresh : Boolean = true)
    {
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
                ?.getCollectionGoods(mPage)
                ?.compose(RxSchedulers.applySchedulers())
                ?.map {
                    mPageSize = it.pageSize
                    // The !! throws if the response carries no data.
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
                    // Undoes the increment so a retried load-more asks for the same page.
                    mPage--
                }

                return super._onError(msg)
            }
        })

        //将订阅事件交给View管理
        view.addSubscription(subscriber)
    }
}
