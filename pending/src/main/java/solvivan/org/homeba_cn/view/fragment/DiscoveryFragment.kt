// Lines of DiscoveryFragment (now in src/main/java) that wait for the screens they open (cart).
// In initView, inside `if (checkLogin()) {` of shoppingCart's click listener:
                Navigator.toShoppingCart(mActivity.navHost())
