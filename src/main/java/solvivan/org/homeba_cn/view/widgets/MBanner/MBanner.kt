/*
 * Shows a paging picture banner that switches page on a timer and wraps around without end.
 * refresh fills a list shared with the pager's adapter and pads it with a copy of the last item in
 * front and a copy of the first item at the back. The pager's own listener jumps off those copies
 * to the matching real page. The indicator listener shifts each position down by one so the dots
 * count only real items. A Handler message drives each automatic switch, and start, stop, drags
 * and window visibility decide whether one is pending.
 */
package solvivan.org.homeba_cn.view.widgets.MBanner

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Picture
import solvivan.org.homeba_cn.view.adapter.BasePagerAdapter
import solvivan.org.homeba_cn.view.widgets.SpeedScroller
import kotlin.properties.Delegates
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator

class MBanner<T : Any>(context: Context, helper: (T, Int) -> View) : FrameLayout(context) {

    /**
     * Page slide duration in milliseconds, applied through setScrollAnimDuration.
     */
    private val scrollAnimDuration = 500
    /**
     * Milliseconds between automatic switches.
     */
    private val autoSwitchInterval = 4000
    private var switchDelay = autoSwitchInterval
    /**
     * False while the user drags, so a pending message does not advance the page under the finger.
     */
    private var isIdle = true
    /**
     * When false, start schedules nothing, so looping ends after any switch already pending fires.
     */
    var isLoop = true
    /**
     * Shared with the adapter; after refresh with n > 1 items it holds n + 2 entries.
     */
    private var banners = ArrayList<T>()
    // Advances to the next page and schedules the following switch
    private val loopHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (mViewPager != null && isIdle) {
                val count = mViewPager.adapter.count
                // Only a padded list, built from two or more real items, has more than two pages
                // to step through.
                if (count > 2) {
                    val currentItem = mViewPager.currentItem
                    // after the last real page comes the padding copy of the first (onPageSelected jumps on)
                    mViewPager.setCurrentItem(currentItem + 1, true)
                }
            }
            // Reschedules whether or not a switch happened; start itself checks isLoop and the
            // item count.
            start()
        }
    }
    /**
     * Delegates.notNull throws if one of these fields is read before init assigns it.
     */
    private var mContext: Context by Delegates.notNull()
    private var mView: View by Delegates.notNull()
    private var mViewPager: ViewPager by Delegates.notNull()
    private var mNavigator: CircleNavigator by Delegates.notNull()

    init {
        mContext = context
        mView = View.inflate(context, R.layout.item_explore_banner, null)
        com.zhy.autolayout.utils.AutoUtils.auto(mView)
        addView(mView)
        mViewPager = mView.findViewById(R.id.bannerViewPager)
        switchDelay = autoSwitchInterval

        // The adapter receives the same banners list, so refresh changes its data in place.
        mViewPager.adapter = BasePagerAdapter(banners, helper as (Any, Int) -> View)
        mNavigator = CircleNavigator(mContext)
        mNavigator.setFollowTouch(false)
        mNavigator.setCircleColor(Color.BLACK)
        // Must run after mViewPager is assigned, since it swaps that pager's scroller.
        setScrollAnimDuration(scrollAnimDuration)
        mViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        isIdle = true
                        // Resumes the timer after any scroll settles, restarting the full delay.
                        start()
                    }
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        isIdle = false
                        stop()
                    }
                }

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Jumps from the padding copies at either end to the matching real page
            override fun onPageSelected(position: Int) {
                if (banners.size > 1) {
                    if (position < 1) {
                        // With three pictures the list is [c, a, b, c, a]. Reaching index 0 jumps
                        // without animation to index 3, the real c, and reaching index 4 jumps to
                        // index 1, the real a.
                        mViewPager.setCurrentItem(banners.size - 2, false)
                    } else if (position > banners.size - 2) {
                        mViewPager.setCurrentItem(1, false)
                    }
                }

            }
        })

        // Unspecified specs let the page report its natural height.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        mViewPager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val childAt = mViewPager.getChildAt(mViewPager.currentItem)
                if (childAt != null) {
                    // Removed only once a child exists, so the height is set a single time, from
                    // the first page laid out.
                    this@MBanner.mViewPager.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    childAt.measure(widthSpec, heightSpec)
                    // Looked up from this FrameLayout, so R.id.root is searched inside the
                    // inflated layout.
                    val layoutParams = findViewById<FrameLayout>(R.id.root).layoutParams
                    layoutParams.height = childAt.measuredHeight
                    findViewById<FrameLayout>(R.id.root).layoutParams = layoutParams
                }
            }
        })

    }

    fun start() {
        // Clearing first keeps at most one switch message pending.
        stop()
        if (isLoop && banners.size > 1) {
            loopHandler.sendEmptyMessageDelayed(0, switchDelay.toLong())
        }
    }

    fun stop() {
        loopHandler.removeCallbacksAndMessages(null)
    }

    fun refresh(data: List<Picture>) {
        banners.clear()
        banners.addAll(data as ArrayList<T>)
        mView.findViewById<MagicIndicator>(R.id.indicator)
                .setNavigator(mNavigator)
        // Set before padding, so the dot count matches the real item count.
        mNavigator.setCircleCount(banners.size)
        // Pads the list with copies of the last and first items for endless scrolling
        if (banners.size > 1) {
            val lastBanner = banners[banners.size - 1]
            val firstBanner = banners[0]
            banners.add(0, lastBanner)
            banners.add(banners.size, firstBanner)
        }
        // Runs on every refresh; bind drops the listener from the previous call so listeners do
        // not pile up on the pager.
        bind(mView.findViewById<MagicIndicator>(R.id.indicator), mView.findViewById<ViewPager>(R.id.bannerViewPager))
        mViewPager.adapter.notifyDataSetChanged()
        if (banners.size > 1) {
            // Posted so the jump to the first real page runs after the adapter change is handled.
            mViewPager.post {
                mViewPager.setCurrentItem(1, false)
            }
        }
    }

    // The indicator's listener of the last bind: refresh binds again on each reload
    private var indicatorListener: ViewPager.OnPageChangeListener? = null

    fun bind(magicIndicator: MagicIndicator, viewPager: ViewPager) {
        indicatorListener?.let { viewPager.removeOnPageChangeListener(it) }
        indicatorListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Padded indices shift down by one: with five entries, index 3 maps to dot 2, and
                // the padding entries at 0 and 4 are not forwarded.
                if (position != 0 && position != banners.size - 1) {
                    magicIndicator.onPageScrolled(position - 1, positionOffset, positionOffsetPixels)
                }
            }

            override fun onPageSelected(position: Int) {
                if (position == 0 || position == banners.size - 1) {
                    return
                }

                if (position >= 1) {
                    try {
                        magicIndicator.onPageSelected(position - 1)
                    } catch (e: Exception) {
                    }

                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Scroll states pass through unchanged.
                magicIndicator.onPageScrollStateChanged(state)
            }
        }
        viewPager.addOnPageChangeListener(indicatorListener!!)
    }

    fun setScrollAnimDuration(duration: Int) {
        try {
            // Replaces ViewPager's private mScroller by reflection so page slides use a
            // SpeedScroller with a linear interpolator and the given duration. If the field is
            // missing or inaccessible, the stack trace is printed and the default scroller stays.
            val fieldMscroller = ViewPager::class.java.getDeclaredField("mScroller")
            fieldMscroller.isAccessible = true
            val scroller = SpeedScroller(mContext,
                    LinearInterpolator())
            scroller.setDuration(duration)
            try {
                fieldMscroller.set(mViewPager, scroller)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }

    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Stops the timer whenever the window is hidden and restarts it with a fresh delay when
        // shown.
        if (visibility == View.VISIBLE) {
            start()
        } else {
            stop()
        }
    }
}
