// Lines of GoodsDetailFragment (now in src/main/java) that wait for the screen they open (order confirmation).
// In showDialog, preActionBuy's click listener, inside `if (isBuy) {`:
                Navigator.showConfirmOrder(this, listOf(cart))
