// Lines of GoodListAdapter (now in src/main/java) that wait for the screen they open (goods detail).
// In convert, at the end of `view!!.run { }`, after the originalPriceContainer if/else:
                    setOnClickListener {
                        Navigator.toGoodsDetail(fragment, goods.id)
                    }
