// Lines of GoodsListFragment (now in src/main/java) that wait for the screens they open (cart, goods
// categories).
// In initView, inside `if (checkLogin()) {` of shoppingCart's click listener:
                Navigator.toShoppingCart(mActivity.getActivityContext())
// In initView, after `goodsCategory.visibility = View.VISIBLE`:
        goodsCategory.setOnClickListener {
            Navigator.toGoodsCategory(mActivity.getActivityContext())
        }
