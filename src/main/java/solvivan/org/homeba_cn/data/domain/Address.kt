/*
 * Holds one address as mutable fields; implementing Serializable lets the whole object go through
 * Java serialization.
 */
package solvivan.org.homeba_cn.data.domain

import java.io.Serializable

class Address : Serializable {
    var id: Int = 0
    var name: String? = null
    var phone: String? = null
    var province: String? = null
    var city: String? = null
    var area: String? = null
    var street: String? = null
    var address: String? = null
    var is_default: Int = 0
}
