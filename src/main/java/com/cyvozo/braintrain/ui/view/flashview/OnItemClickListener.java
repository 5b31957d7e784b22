/*
 * Receives a banner tap as the real banner index, not the pager position.
 */
package com.cyvozo.braintrain.ui.view.flashview;

public interface OnItemClickListener {

    void onItemClick(int index);
}
