package solvivan.org.homeba_cn.view.adapter

//不为 null 时执行
inline fun <T> T?.ifNotNull(block: (T) -> Unit) {
    // Inline, so a return inside block returns from the caller.
    if (this != null) block(this)
}
