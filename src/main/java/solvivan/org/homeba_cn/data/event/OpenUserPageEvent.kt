/*
 * Declares a class with no fields, so instances differ only by identity.
 */
package solvivan.org.homeba_cn.data.event

class OpenUserPageEvent
