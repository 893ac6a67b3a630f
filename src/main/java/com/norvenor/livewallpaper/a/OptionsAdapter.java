/*
 * Adapts a list of OptionItems of mixed classes to a RecyclerView. The constructor maps each
 * distinct class to a view type id and keeps one prototype item per type. Holders are created by
 * that prototype and bound by the item at each position. Each holder gets a reference back to the
 * adapter so that a click reaches selectItem, which moves the single selection and then tells the
 * listener.
 */
package com.norvenor.livewallpaper.a;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionsAdapter extends RecyclerView.Adapter {

    public interface OnOptionSelectedListener {

        void onOptionSelected(int position);
    }

    @SuppressWarnings("rawtypes")
    private List<OptionItem> items;
    private Map<Class<? extends OptionItem>, Integer> typeIds;
    private SparseArray<OptionItem> prototypes;
    private OnOptionSelectedListener listener;

    public OptionsAdapter(@SuppressWarnings("rawtypes") List<OptionItem> items) {
        this.items = items;
        typeIds = new HashMap<>();
        prototypes = new SparseArray<>();
        indexTypes();
    }

    // Assigns a view type id to each distinct option class and keeps its first item as prototype.
    private void indexTypes() {
        // Ids are dense and follow first appearance, e.g. classes [A, B, A] give A→0 and B→1. Only
        // items present at construction are indexed, so getItemViewType knows only those classes.
        int typeId = 0;
        for (OptionItem item : items) {
            if (!typeIds.containsKey(item.getClass())) {
                typeIds.put(item.getClass(), typeId);
                prototypes.put(typeId, item);
                typeId++;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return typeIds.get(items.get(position).getClass());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOptionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OptionViewHolder) holder, position);
    }

    public void setListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void bindItem(OptionViewHolder holder, int position) {
        items.get(position).bindViewHolder(holder);
    }

    @SuppressWarnings("unchecked")
    public OptionViewHolder createOptionViewHolder(ViewGroup parent, int viewType) {
        // The first item of a class creates the holders for every item of that class, so
        // createViewHolder must not depend on that item's own data.
        OptionViewHolder holder = prototypes.get(viewType).createViewHolder(parent);
        holder.adapter = this;
        return holder;
    }

    public void selectItem(int position) {
        @SuppressWarnings("rawtypes")
        OptionItem selectedOption = items.get(position);
        // For an unselectable option nothing changes and the listener is not called.
        if (!selectedOption.isSelectable())
            return;

        // Only the first selected item found is cleared, which is enough while this method keeps
        // at most one selected. Re-selecting the current item clears it here and sets it again
        // below, notifying that row twice.
        for (int i = 0; i < items.size(); i++) {
            @SuppressWarnings("rawtypes")
            OptionItem option = items.get(i);
            if (option.isSelected()) {
                option.setSelected(false);
                notifyItemChanged(i);
                break;
            }
        }

        selectedOption.setSelected(true);
        notifyItemChanged(position);
        if (listener != null)
            listener.onOptionSelected(position);
    }

    abstract static class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OptionsAdapter adapter;

        public OptionViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than at bind time, so it follows the row
            // if it has moved.
            adapter.selectItem(getAdapterPosition());
        }
    }
}
