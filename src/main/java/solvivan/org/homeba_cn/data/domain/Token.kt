/*
 * Holds an auth token string, empty by default, and a binding flag.
 */
package solvivan.org.homeba_cn.data.domain

class Token {
    var auth_token: String = ""
    //是否已绑定手机号
    var bind_mobile: Boolean = false
}
