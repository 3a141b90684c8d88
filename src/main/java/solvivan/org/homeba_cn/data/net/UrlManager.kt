/*
 * Chooses the base URL for API and web requests from an optional list of hosts, indexed by
 * preference. That index is delegated to Preference under the key "url", with a default of 0. When
 * the list is missing or empty, or the index is out of range, the fixed release constants are used
 * instead.
 */
package solvivan.org.homeba_cn.data.net

import android.text.TextUtils
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.utils.Preference
import java.util.Random

object UrlManager {
    private val HOST_SITE = "https://api.service.example/api/"
    private val HOST_WEB = "https://api.service.example/"

    private val HOST_SITE_DEBUG = "http://apitest.service.example/api/"
    private val HOST_WEB_DEBUG = "http://apitest.service.example/"

    var list: List<String>? = null
    var random = Random()
    var preference: Int by Preference(App.application, "url", 0)

    private val dynamicHost: String?
        get() {
            // The index must be below the list size; otherwise null is returned, which sends
            // callers to the fixed constants.
            if (list != null && list!!.isNotEmpty() && preference < (list!!.size)) {
                return list!![preference]
            }
            return null
        }

    /**
     * hostSite and hostWeb resolve to the same list entry; only their fallbacks differ.
     */
    val hostSite: String
        get() {
            val url = dynamicHost
            return if (TextUtils.isEmpty(url)) HOST_SITE else url!!
        }

    val hostWeb: String
        get() {
            val url = dynamicHost
            return if (TextUtils.isEmpty(url)) HOST_WEB else url!!
        }

    val hostsSize: Int
        get() {
            return if (list == null) {
                0
            } else {
                list!!.size
            }
        }

    /**
     * Maps an empty string to null and returns any other URL unchanged.
     */
    fun processUrl(url: String): String? {
        return if (TextUtils.isEmpty(url)) {
            null
        } else {
            url
        }
    }

    /**
     * A null or empty list leaves any previous list in place, but RxSchedulers is still told the
     * current hostsSize.
     */
    fun setHosts(list: List<String>?) {
        if (list != null && list.isNotEmpty()) {
            this.list = list
        }
        RxSchedulers.setHostCount(hostsSize)
    }

    /**
     * An index at or past the list size wraps to 0, and with no list the index is stored as given.
     * For example, with 3 hosts and preference 2, updateUrlIndex() passes 3, which is stored as 0.
     */
    fun updateUrlIndex(index: Int) {
        var ix = index
        if (list != null) {
            if (ix >= list!!.size) {
                ix = 0
            }
        }
        preference = ix
    }

    fun updateUrlIndex() {
        updateUrlIndex(preference + 1)
    }

}
