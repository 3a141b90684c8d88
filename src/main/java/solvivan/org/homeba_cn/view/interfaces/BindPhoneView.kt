/*
 * Results a phone-binding screen receives: the phone was updated, a code was sent, or a login
 * returned a token.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Token

interface BindPhoneView : BaseView {
    fun updatePhoneSuccess()
    fun getCodeSuccess()
    fun loginSuccess(data: Token?)
}
