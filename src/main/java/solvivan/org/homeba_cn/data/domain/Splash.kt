/*
 * Holds the splash picture, its display seconds and a link; Serializable as a whole.
 */
package solvivan.org.homeba_cn.data.domain

import java.io.Serializable

//启动页广告
class Splash : Serializable {
    var picture: String? = null
    var show_second: Int = 0
    var url_schema: String? = null
}
