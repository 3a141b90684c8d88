// Lines of SceneDetailFragment (now in src/main/java) that wait for the screen they open (cart, issue 6);
// restore with the DESIGN name Navigator.toCart(this).
// In initFooter, inside `if (checkLogin()) {` of cartContainer's click listener:
                Navigator.toCart(this)
// In addAll2CartSuccess, the alertDialog's first listener, where `{}, {}, getString(R.string.add_2_cart_success))` stands now:
                    { Navigator.toCart(this) }, {}, getString(R.string.add_2_cart_success))
