// Lines of SceneDetailAdapter (now in src/main/java) that wait for the screen they open (goods detail, issue 4);
// restore with the DESIGN name Navigator.toGoodsDetail(frag, goods.id) and the import of Navigator.
// In convert, after add2cart's click listener:

        itemView.setOnClickListener {
            Navigator.openGoodsDetail(frag, goods.id)
        }
