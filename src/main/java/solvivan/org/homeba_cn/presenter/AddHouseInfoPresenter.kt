/*
 * Presenter for AddHouseInfoView that adds nothing beyond BasePresenter's hooks.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.view.interfaces.AddHouseInfoView

class AddHouseInfoPresenter(view: AddHouseInfoView) : BasePresenter<AddHouseInfoView>(view){
}
