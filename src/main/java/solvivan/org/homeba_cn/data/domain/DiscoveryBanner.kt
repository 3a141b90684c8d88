/*
 * Wraps the banner picture list; data stays null when absent.
 */
package solvivan.org.homeba_cn.data.domain

class DiscoveryBanner {
    var data: List<Picture>? = null
}
