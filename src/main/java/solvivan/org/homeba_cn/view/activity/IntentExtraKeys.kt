/*
 * Top-level string constants shared as keys by code in this package.
 */
package solvivan.org.homeba_cn.view.activity

const val TYPE = "type"
const val INDEX = "index"
const val MORE_TYPE = "more_type"
const val MSG_TYPE = "msg_type"
const val FROM = "from"
