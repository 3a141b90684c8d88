// Lines of GoodsDetailFragment (now in src/main/java) that wait for the screens they open (cart, order confirmation).
// In bindGoodsDetail, cartContainer's click listener, after `if (!checkLogin()) return@setOnClickListener`:
                Navigator.showCart(this)
// In showDialog, preActionBuy's click listener, inside `if (isBuy) {`:
                Navigator.showConfirmOrder(this, listOf(cart))
