/*
 * A multi-item-type RecyclerView adapter with editing helpers over the base adapter's mDatas list.
 * Each helper changes the list first and then sends the matching RecyclerView notification, so the
 * notifications describe the list as it now is. Inserts and removals also re-bind from the change
 * point onward, so items after it pick up their shifted positions.
 */
package com.daltenor.trainmoney.ui.adapter;

import android.content.Context;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class RecycleMultiViewAdapter<T> extends MultiItemTypeAdapter<T> {

    public RecycleMultiViewAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    public void addItem(int position, T item) {
        // Also re-binds from position to the end, since every later item moves down by one.
        mDatas.add(position, item);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, mDatas.size());
    }

    public void setData(List<T> datas) {
        // Clears first and then copies in, so the argument must be a list other than mDatas
        // itself.
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void refreshAll() {
        notifyItemRangeChanged(0, mDatas.size());
    }

    /**
     * Re-binds from position onward, as addItem does, so later items see their shifted positions.
     */
    public void addItems(int position, List<T> data) {
        mDatas.addAll(position, data);
        notifyItemRangeInserted(position, data.size());
        notifyItemRangeChanged(position, mDatas.size());
    }

    public void refreshItemWithPayload(int position, Object payloads) {
        // The payload goes to the partial-bind path of onBindViewHolder instead of a full re-bind.
        notifyItemChanged(position, payloads);
    }

    public void removeItem(int position) {
        // position must lie within the list, or remove throws before any notification is sent.
        mDatas.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDatas.size());
    }

    public void appendItems(List<T> data) {
        // New items start at the old size; for example, 10 items plus 3 appended gives inserted
        // positions 10 to 12.
        int startSize = mDatas.size();
        mDatas.addAll(data);
        notifyItemRangeInserted(startSize, data.size());
        notifyItemRangeChanged(startSize, data.size());
    }
}
