/*
 * Loads paged comments for a scene, a magazine or a share-home item, deletes comments and posts
 * new ones. A type constant from CommentsFragment picks which service a list or add request goes
 * to; deletes always go through the comment service. Paging follows the same counter scheme as the
 * cart list: mPage and mPageSize are kept between calls, and a failed load-more rolls the page
 * back. Results and failures go to the CommentsView, and each subscription is handed to
 * view.addSubscription.
 */
package solvivan.org.homeba_cn.presenter

import android.content.Context
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Comment
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.fragment.CommentsFragment
import solvivan.org.homeba_cn.view.interfaces.CommentsView
import io.reactivex.Flowable
import io.reactivex.functions.Function

class CommentsPresenter(view: CommentsView) : BasePresenter<CommentsView>(view) {
    /**
     * Page count from the last list response. It is 0 until a response arrives, so a load-more
     * before the first refresh returns null straight away.
     */
    private var mPageSize = 0
    private var mPage = 1

    /**
     * Loads the comments of the item with this id. A refresh restarts at page 1, and a load-more
     * asks for the next page unless it would pass mPageSize.
     */
    fun fetchListData(id: Int, type:Int, isRefresh: Boolean = true) {
        val subscriber:RxSubscriber<List<Comment>>?
        when {
            isRefresh -> mPage = 1
            else -> {
                mPage++
                // no further page to load
                if (mPage > mPageSize) {
                    view.loadMoreSuccess(null)
                    return
                }
            }
        }

        // Any type other than the three constants yields null. The safe-call chain below is then
        // skipped, subscriber stays null, and null is what reaches addSubscription.
        val flowable:Flowable<CommonResponseList<Comment>>? = when{
            (type == CommentsFragment.TYPE_SCENE) -> ServiceGenerator.sceneService().comments(id, mPage)
            (type == CommentsFragment.TYPE_MAGAZINE) -> ServiceGenerator.magazineService().comments(id, mPage)
            (type == CommentsFragment.TYPE_SHARE_HOME) -> ServiceGenerator.shareHomeService().comments(id, mPage)
            else -> null
        }

        // Status is not checked here. Map unwraps data directly, and if data is null the !! throws
        // inside map, which RxJava turns into an error signal handled by _onError.
        subscriber = flowable?.compose(RxSchedulers.applySchedulers())?.map(object:Function<CommonResponseList<Comment>, List<Comment>>{
            override fun apply(t: CommonResponseList<Comment>): List<Comment> {
                mPageSize = t.pageSize
                return t.data!!
            }
        })?.subscribeWith(object:RxSubscriber<List<Comment>>(){
            override fun _onNext(t: List<Comment>) {
                when {
                    isRefresh -> view.refreshListData(t)
                    else -> view.loadMoreSuccess(t)
                }
            }

            override fun _onError(msg: String): Boolean {
                // Rolls back the load-more increment so the same page is requested on retry.
                if (!isRefresh) mPage--
                when {
                    isRefresh -> view.error()
                    else -> view.loadMoreFail()
                }
                return super._onError(msg)
            }
        })

        view.addSubscription(subscriber)
    }

    fun delete(id: Int, pos: Int) {
        val subscriber = ServiceGenerator.commentService().delete(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object:RxSubscriber<CommonResponse<Void>>(view._getContext(), view._getString(R.string.please_wait)){
                    override fun _onNext(t: CommonResponse<Void>) {
                        when{
                            t.status->view.deleteCommentSuccess(pos)
                            else ->ToastUtils.toast(t.message)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        // Any failure of the delete request reports view.error().
                        view.error()
                        return super._onError(msg)
                    }
                })
        view.addSubscription(subscriber)
    }

    fun addComment(type:Int, id: Int, content: String) {
        // A local class, so it can reach view. It overrides only _onNext and leaves failures to
        // RxSubscriber's own handling.
        class AddCommentSubscriber(context: Context, msg:String):RxSubscriber<CommonResponse<Void>>(context, msg){
            override fun _onNext(t: CommonResponse<Void>) {
                when {
                    t.status -> view.addCommentSuccess()
                    else -> ToastUtils.toast(t.message)
                }
            }
        }

        val subscriber:AddCommentSubscriber?
        val flowable:Flowable<CommonResponse<Void>>? = when{
            (type == CommentsFragment.TYPE_SCENE) -> ServiceGenerator.sceneService().addComment(id, content)
            (type == CommentsFragment.TYPE_MAGAZINE) -> ServiceGenerator.magazineService().addComment(id, content)
            (type == CommentsFragment.TYPE_SHARE_HOME) -> ServiceGenerator.shareHomeService().addComment(id, content)
            else -> null
        }

        // As in fetchListData, an unrecognized type skips the chain and passes a null subscriber
        // to the view.
        subscriber = flowable?.compose(RxSchedulers.applySchedulers())?.subscribeWith(AddCommentSubscriber(view._getContext(), view._getString(R.string.please_wait)))
        view.addSubscription(subscriber)
    }
}
