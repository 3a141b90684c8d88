// Stand-in for MagicIndicator 1.5.0 (net.lucode.hackware.magicindicator), which no registry serves: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model

/** Where a title lies: its bounds and, for a text title, the bounds of its text. */
class PositionData(val left: Int, val right: Int, val contentLeft: Int, val contentRight: Int) {
    fun centerX() = (left + right) / 2
}
