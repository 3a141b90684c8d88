/*
 * Shows a scrollable list of pictures for one of three detail objects (design story, goods meta or
 * goods scene), chosen by an integer type passed in the arguments. The companion factory packs the
 * type and object into a Bundle; handleArguments unpacks them into the matching field, so it must
 * run before initView. initView then fills the picture list, builds an optional header through
 * initHeader, and wires the adapter to the RecyclerView.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Picture
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.ShareHomeDetailAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zhy.autolayout.utils.AutoUtils

class GoodsDetailMoreFragment : BaseFragment<HomeActivity, BasePresenter<*>>() {
    private lateinit var adapter: ShareHomeDetailAdapter
    // 0: design story, 1: goods meta, 2: goods scene
    private var type = -1
    private var designStory: solvivan.org.homeba_cn.data.domain.DesignStory? = null
    private var goodsMeta: solvivan.org.homeba_cn.data.domain.GoodsMeta? = null
    private var goodsScene: solvivan.org.homeba_cn.data.domain.GoodsScene? = null
    /**
     * Built by initHeader for types 0 and 1; stays null for type 2, so that screen shows no
     * header.
     */
    private var header: View? = null

    /**
     * Only the field matching the type is set; any other type leaves all three objects null.
     */
    override fun handleArguments(args: Bundle) {
        super.handleArguments(args)
        type = args.getInt("more_type")
        when (type) {
            0 -> designStory = args.getParcelable("obj")
            1 -> goodsMeta = args.getParcelable("obj")
            2 -> goodsScene = args.getParcelable("obj")
        }
    }

    override val resId: Int
        get() = R.layout.fragment_goods_detail_more

    override fun initData() {
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // For type 1, only goodsMeta.pictures is copied in; a type outside 0–2 leaves the list
        // empty. The `?.…!!` chains throw if the chosen object or its pictures list is null.
        val pictures = ArrayList<Picture>()
        when (type) {
            0 -> {
                pictures.addAll(designStory?.pictures!!)
            }
            1 -> {
                pictures.addAll(goodsMeta?.pictures!!)
            }
            2 -> {
                pictures.addAll(goodsScene?.pictures!!)
            }
        }
        // Must run before the adapter is built, because the header is attached right after the
        // adapter is created.
        initHeader()
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener { back() }
        requireView().findViewById<ImageView>(R.id.share).visibility = View.INVISIBLE
        adapter = ShareHomeDetailAdapter(R.layout.item_share_home_detail, pictures, this)
        header?.let { adapter.addHeaderView(it) }
        val view = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        view.layoutManager = LinearLayoutManager(context)
        view.adapter = adapter
        // All pictures are already in memory, so any load-more request just ends loading. The call
        // is posted so it runs after the current callback returns.
        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                view.post {
                    adapter.loadMoreEnd()
                }
            }
        })
    }

    private fun initHeader() {
        when (type) {
            0 -> {
                requireView().findViewById<TextView>(R.id.title).text = getString(R.string.design_story)
                header = View.inflate(context, R.layout.item_header_design_story, null)
                header!!.findViewById<TextView>(R.id.tvDesignStoryContent).text = designStory?.content
                header!!.findViewById<View>(R.id.leftDivider).visibility = View.GONE
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.title).text = getString(R.string.goods_description)
                header = View.inflate(context, R.layout.item_header_goods_meta, null)
                // Adds one name/value row per feature to the header's container. A null feature
                // list leaves the container empty.
                goodsMeta?.feature?.forEach {
                    val itemView = View.inflate(context, R.layout.item_goods_meta, null)
                    AutoUtils.auto(itemView)
                    itemView.findViewById<TextView>(R.id.tvName).text = it.title
                    itemView.findViewById<TextView>(R.id.tvValue).text = it.content
                    header!!.findViewById<LinearLayout>(R.id.container).addView(itemView)
                }
            }
            2 -> requireView().findViewById<TextView>(R.id.title).text = getString(R.string.scene)
        }
        // Applies AutoUtils to the fragment's root view, not to the header.
        AutoUtils.auto(view)
    }

    companion object {
        /**
         * The keys here must match the ones read in handleArguments.
         */
        fun instance(type: Int, obj: Parcelable): GoodsDetailMoreFragment {
            val reqArgs = Bundle()
            reqArgs.putParcelable("obj", obj)
            reqArgs.putInt("more_type", type)
            val self = GoodsDetailMoreFragment()
            self.arguments = reqArgs
            return self
        }
    }
}
