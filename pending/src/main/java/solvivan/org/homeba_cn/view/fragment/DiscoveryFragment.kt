// Lines of DiscoveryFragment (now in src/main/java) that wait for the screens they open (message centre, cart).
// In initView, inside `if (checkLogin()) {` of ivMsg's click listener, before `ivMsg.isSelected = false`:
                Navigator.toMessageCenter(mActivity.navHost())
