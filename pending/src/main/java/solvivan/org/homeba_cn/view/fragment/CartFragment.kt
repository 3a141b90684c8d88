// Lines of CartFragment (now in src/main/java) that wait for the screen they open (order confirmation).
// In initView, actionBuy's click handler, inside the `else` branch of `if (toBuyGoods.isEmpty())`:
                        Navigator.toOrderConfirm(this, toBuyGoods)
