/*
 * Holds one shared string key for a result type entry.
 */
package solvivan.org.homeba_cn.view.fragment

const val RESULT_TYPE = "result_type"
