// Lines of GoodsListFragment (now in src/main/java) that wait for the screens they open (message centre, cart,
// goods categories).
// In initView, inside `if (checkLogin()) {` of ivMsg's click listener, before `ivMsg.isSelected = false`:
                Navigator.toMessage(mActivity.getActivityContext())
