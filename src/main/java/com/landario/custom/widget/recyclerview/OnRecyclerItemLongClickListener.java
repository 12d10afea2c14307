/*
 * Callback for a long click on the item at an int position, returning a boolean.
 */
package com.landario.custom.widget.recyclerview;

public interface OnRecyclerItemLongClickListener {
    boolean onItemLongClick(int pos);
}
