/*
 * Carries an optional address plus a type code that defaults to TYPE_REFRESH (0) when not given.
 */
package solvivan.org.homeba_cn.data.event

import solvivan.org.homeba_cn.data.domain.Address

class AddressEvent(val data: Address?, val type: Int = TYPE_REFRESH)
