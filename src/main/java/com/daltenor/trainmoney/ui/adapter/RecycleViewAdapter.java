/*
 * An abstract single-layout RecyclerView adapter, so subclasses supply the per-item binding. It
 * adds editing helpers that change the base adapter's mDatas list and then send the matching
 * notification. Inserts and removals also re-bind every item from the change point on, keeping
 * later positions current.
 */
package com.daltenor.trainmoney.ui.adapter;

import android.content.Context;

import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.List;

public abstract class RecycleViewAdapter<T> extends CommonAdapter<T>{

    public RecycleViewAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    public void addItem(int position, T item) {
        // Re-binds from position onward as well, because each later item shifts down one place.
        mDatas.add(position, item);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, mDatas.size());
    }

    public void setData(List<T> datas) {
        // The argument is copied in after the clear, so passing mDatas itself would leave the list
        // empty.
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
        // The payload is delivered to the partial-bind path of onBindViewHolder rather than a full
        // re-bind.
        notifyItemChanged(position, payloads);
    }

    public void removeItem(int position) {
        // A position outside the list makes remove throw before any notification is sent.
        mDatas.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDatas.size());
    }

    public void appendItems(List<T> data) {
        // Appended items begin at the old size; for example, 4 items plus 2 gives new positions 4
        // and 5.
        int startSize = mDatas.size();
        mDatas.addAll(data);
        notifyItemRangeInserted(startSize, data.size());
        notifyItemRangeChanged(startSize, data.size());
    }
}
