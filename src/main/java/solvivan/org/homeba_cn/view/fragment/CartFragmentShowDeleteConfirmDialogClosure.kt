package solvivan.org.homeba_cn.view.fragment

// Action of the cart's delete confirmation dialog that does nothing
internal object CartFragmentShowDeleteConfirmDialogClosure : () -> Unit {
    /**
     * Dialog callback that performs no action; the object holds no state.
     */
    override fun invoke() {}
}
