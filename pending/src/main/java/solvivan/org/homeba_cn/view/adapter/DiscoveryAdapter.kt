// Lines of DiscoveryAdapter (now in src/main/java) that wait for the screen they open (goods detail).
// In convert, goods card: first line of goodsContainer1's, goodsContainer2's, goodsContainer3's click listener:
                            Navigator.AddressNavigator.navigate(fragment, goods[0].id)
                            Navigator.AddressNavigator.navigate(fragment, goods[1].id)
                            Navigator.AddressNavigator.navigate(fragment, goods[2].id)
