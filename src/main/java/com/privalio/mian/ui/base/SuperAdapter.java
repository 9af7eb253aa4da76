/*
 * Binds a list of T to rows inflated from one layout resource: getView reuses a recycled row or
 * inflates a new one, then passes it with the item at that position to the subclass's setData.
 * Subclasses look up child views through getViewFromHolder, which caches them per row in the row's
 * tag, so that tag holds the cache and nothing else.
 */
package com.privalio.mian.ui.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over the caller's own list: rows are inflated from layoutRes and filled by setData.
 * Callers change the list and call notifyDataSetChanged.
 */
public abstract class SuperAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> data;
    private final int layoutRes;

    public SuperAdapter(Context context, List<T> data, int layoutRes) {
        this.context = context;
        this.data = data;
        this.layoutRes = layoutRes;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params, which the sized getViewFromHolder later changes.
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        // A recycled row still holds the previous item's values, so setData has to set every view
        // it uses.
        setData(position, convertView, getItem(position));
        return convertView;
    }

    protected abstract void setData(int pos, View convertView, T itemData);

    /**
     * Finds a view of the row once and keeps it in the row's tag.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V getViewFromHolder(View convertView, int id) {
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View v = holder.get(id);
        if (v == null) {
            v = convertView.findViewById(id);
            holder.put(id, v);
        }
        return (V) v;
    }

    protected <V extends View> V getViewFromHolder(View convertView, int id, int width, int height) {
        V v = getViewFromHolder(convertView, id);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);
        return v;
    }
}
