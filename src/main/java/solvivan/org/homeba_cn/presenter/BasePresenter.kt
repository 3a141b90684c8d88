/*
 * Base presenter that holds the view and offers lifecycle hooks. onCreate logs the concrete class
 * name, and onDestroy does nothing.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.view.interfaces.BaseView

abstract class BasePresenter<out T : BaseView>(val view: T) {
    open fun onCreate() {
        LogUtils.info("${javaClass.simpleName} onCreate")
    }

    open fun onDestroy() {

    }
}
