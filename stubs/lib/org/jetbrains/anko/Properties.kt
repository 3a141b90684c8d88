// Stand-in for Anko (org.jetbrains.anko, anko-sdk15 properties), which no registry serves: only the members this app calls.
// Setters do what Anko's do; like Anko's, these properties have no getter.
@file:JvmName("Sdk15PropertiesKt")

package org.jetbrains.anko

import android.view.View
import android.widget.ImageView
import android.widget.TextView

var TextView.textColor: Int
    get() = throw UnsupportedOperationException("'TextView.textColor' property does not have a getter")
    set(v) = setTextColor(v)

var View.backgroundColor: Int
    get() = throw UnsupportedOperationException("'View.backgroundColor' property does not have a getter")
    set(v) = setBackgroundColor(v)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("'ImageView.imageResource' property does not have a getter")
    set(v) = setImageResource(v)
