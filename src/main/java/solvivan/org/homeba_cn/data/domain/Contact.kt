/*
 * Holds contact info as a single nullable we_chat string.
 */
package solvivan.org.homeba_cn.data.domain

class Contact {
    var we_chat: String? = null
}
