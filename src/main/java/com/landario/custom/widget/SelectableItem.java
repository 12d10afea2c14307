/*
 * A row model holding a display name, a selection flag and a fixed position index. changed starts
 * false and becomes true on any setSelected or setChanged call, and nothing in this class resets
 * it.
 */
package com.landario.custom.widget;

public class SelectableItem {

    private String name;
    private boolean selected;
    private boolean changed;
    private int position;

    public SelectableItem(String name, boolean selected, int position){
        this.name = name;
        this.selected = selected;
        this.position = position;
        this.changed = false;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        this.changed = true;
    }

    public String getName() {
        return name;
    }

    public int getPosition() { return position; }

    public boolean isChanged() {
        return changed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setChanged() {
        this.changed = true;
    }
}
