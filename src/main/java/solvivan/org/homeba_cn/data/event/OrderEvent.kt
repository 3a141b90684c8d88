/*
 * Wraps one order, which may be null; the reference cannot be reassigned after construction.
 */
package solvivan.org.homeba_cn.data.event

import solvivan.org.homeba_cn.data.domain.Order

class OrderEvent(val order: Order?)
