/*
 * An option row that shows an icon beside a text label, using the item_option layout, and colors
 * both by selection state. The four colors are set through setters that return this, so they can
 * be chained after the constructor. Any color left unset stays 0, which as an ARGB int is fully
 * transparent. The holder looks up the icon and title views once, and every bind reuses them.
 */
package com.norvenor.livewallpaper.a;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenor.livewallpaper.R;

public class IconTextOption extends OptionItem {

    private Drawable icon;
    private String label;
    private int selectedTextColor;
    private int unselectedTextColor;
    private int selectedTint;
    private int unselectedTint;

    public IconTextOption(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    @Override
    public OptionsAdapter.OptionViewHolder createViewHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    public IconTextOption setSelectedTint(int color) {
        selectedTint = color;
        return this;
    }

    @Override
    public void bindViewHolder(OptionsAdapter.OptionViewHolder baseHolder) {
        // This cast holds because OptionsAdapter gives each item class its own view type, so any
        // holder bound here was made by an IconTextOption.
        bindViewHolder((IconTextViewHolder) baseHolder);
    }

    public void bindViewHolder(IconTextViewHolder holder) {
        holder.title.setText(label);
        holder.icon.setImageDrawable(icon);
        // The colors are picked from the inherited selected flag on every bind, so the
        // notifyItemChanged calls in OptionsAdapter.selectItem are what repaint a row after its
        // selection changes.
        holder.title.setTextColor(selected ? selectedTextColor : unselectedTextColor);
        holder.icon.setColorFilter(selected ? selectedTint : unselectedTint);
    }

    public IconTextViewHolder inflateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_option, parent, false);
        return new IconTextViewHolder(view);
    }

    public IconTextOption setSelectedTextColor(int color) {
        selectedTextColor = color;
        return this;
    }

    public IconTextOption setUnselectedTint(int color) {
        unselectedTint = color;
        return this;
    }

    public IconTextOption setUnselectedTextColor(int color) {
        unselectedTextColor = color;
        return this;
    }

    static class IconTextViewHolder extends OptionsAdapter.OptionViewHolder {

        private ImageView icon;
        private TextView title;

        public IconTextViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }
}
