/*
 * Holds the profile fields that DeviceStore saves and reads back, each under its own preferences
 * key.
 */
package solvivan.org.homeba_cn.data.domain

class User {
    var id: Int = 0
    var nickname: String? = null
    var avatar: String? = null
    var trade: String? = null
    var birthday: String? = null
    var mobile: String? = null
    //分享家申请状态
    var apply_share_home: Int = 0
    var city: String? = null
    var city_id: Int = 0
}
