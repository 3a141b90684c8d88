// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves: only the members this app calls.
// In Java like the library, so that callers may read it as the property `itemType`.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
