/*
 * A no-op callback object that can be passed wherever a () -> Unit is expected.
 */
package solvivan.org.homeba_cn.view.fragment

internal object SceneDetailFragmentAddAll2CartSuccessClosure2 : () -> Unit {
    // Intentionally does nothing.
    override fun invoke() {
    }
}
