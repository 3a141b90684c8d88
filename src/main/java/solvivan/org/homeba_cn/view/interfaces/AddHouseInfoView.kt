/*
 * Declares no members beyond those that BaseView requires.
 */
package solvivan.org.homeba_cn.view.interfaces

interface AddHouseInfoView : BaseView
