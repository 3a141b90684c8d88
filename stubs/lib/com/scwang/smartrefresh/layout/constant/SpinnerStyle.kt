// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which no registry serves: only the members this app calls.
package com.scwang.smartrefresh.layout.constant

/** How the header moves: Translate, along with the content (the only style this stand-in lays out). */
enum class SpinnerStyle {
    Translate
}

/**
 * The library's RefreshState also lists loading and finishing states; this one has only these
 * four.
 */
enum class RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing
}
