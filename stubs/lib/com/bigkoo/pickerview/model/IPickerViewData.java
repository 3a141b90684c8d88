// Stand-in for Android-PickerView 3.2.6 (com.bigkoo.pickerview), which no registry serves: only the members this app calls.
// In Java like the library, so that callers may read it as the property `pickerViewText`.
package com.bigkoo.pickerview.model;

/** An option that gives its own text to the picker (other options show their toString()). */
public interface IPickerViewData {
    String getPickerViewText();
}
