/*
 * Results of requesting a code and of logging in: each failure carries a message, and a successful
 * login carries a non-null Token.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Token

interface SignInView : BaseView {
    fun getCodeSuccess()
    fun getCodeFail(message: String)
    fun loginSuccess(data: Token)
    fun loginFail(message: String)
}
