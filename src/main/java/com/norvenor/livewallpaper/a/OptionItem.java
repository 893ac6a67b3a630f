/*
 * Base for list options: each option makes and binds its own holder type T and carries a selected
 * flag that OptionsAdapter toggles.
 */
package com.norvenor.livewallpaper.a;

import android.view.ViewGroup;

public abstract class OptionItem<T extends OptionsAdapter.OptionViewHolder> {

    protected boolean selected;

    public abstract T createViewHolder(ViewGroup parent);

    public OptionItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public abstract void bindViewHolder(T holder);

    public boolean isSelected() {
        return selected;
    }

    public boolean isSelectable() {
        return true;
    }
}
