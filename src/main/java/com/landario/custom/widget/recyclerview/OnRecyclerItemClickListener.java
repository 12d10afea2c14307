/*
 * Callback that receives an int position when an item is clicked.
 */
package com.landario.custom.widget.recyclerview;

public interface OnRecyclerItemClickListener {
    void onItemClick(int pos);
}
