// Lines of ShareHomeListAdapter (now in src/main/java) that wait for the screen they open (share-home detail).
// In convert, after the tagsContainer block:
        view.setOnClickListener {
            Navigator.openShareHomeDetail(
                    fragment,
                    shareHome.id,
                    view.findViewById<TextView>(R.id.tvShareHomeMainTitle),
                    view.findViewById<LinearLayout>(R.id.tagsContainer)
            )
        }
// In convert, the video's setUpVideo(...) call: its last argument, where `,{})` stands now:
                    ,{Navigator.openShareHomeDetail( fragment,
                    shareHome.id)})
