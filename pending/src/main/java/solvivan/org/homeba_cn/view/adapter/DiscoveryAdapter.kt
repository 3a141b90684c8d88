// Lines of DiscoveryAdapter (now in src/main/java) that wait for the screens they open (goods detail, scene detail).
// In convert, scene card click, the `else` branch (no url_schema):
                            Navigator.AddressNavigator.navigateWithViews(fragment, scene.id, view.findViewById<TextView>(R.id.tvTitle))
