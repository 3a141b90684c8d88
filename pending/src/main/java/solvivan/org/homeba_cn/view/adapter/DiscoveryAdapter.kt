// Lines of DiscoveryAdapter (now in src/main/java) that wait for the screens they open (goods detail, scene detail).
// In convert, goods card: first line of goodsContainer1's, goodsContainer2's, goodsContainer3's click listener:
                            Navigator.AddressNavigator.navigate(fragment, goods[0].id)
                            Navigator.AddressNavigator.navigate(fragment, goods[1].id)
                            Navigator.AddressNavigator.navigate(fragment, goods[2].id)
// In convert, scene card click, the `else` branch (no url_schema):
                            Navigator.AddressNavigator.navigateWithViews(fragment, scene.id, view.findViewById<TextView>(R.id.tvTitle))
