/*
 * Holds one comment; every field is a read-only val with a null or zero default.
 */
package solvivan.org.homeba_cn.data.domain

class Comment {
    val id: Int = 0
    val user: User? = null
    val content: String? = null
    val created_at: String? = null
}
