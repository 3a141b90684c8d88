/*
 * Callback that passes contact data, which may be null.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Contact

interface ContactUsView : BaseView {
    fun refreshData(data: Contact?)
}
