/*
 * Carries a single boolean status flag that cannot change after the object is built.
 */
package solvivan.org.homeba_cn.data.event

class GiftEvent(val status: Boolean)
