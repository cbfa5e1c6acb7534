/*
 * Wraps one RecyclerView row and caches its child views by id in a SparseArray, so repeated
 * findView calls search the row layout once per id. setText builds on findView and returns the
 * holder for chaining.
 */
package com.syneno.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private View rootView; //RecyclerView条目对应的布局view
    private Context context;
    //这个是集合，组件集合
    //为了方便根据id具柄ID找到布局里面的ui控件，主要是用来做缓存
    private SparseArray<View> viewCache;//map<k,v> = map<id,view>

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        rootView = itemView;
        viewCache = new SparseArray<View>();
    }

    /**
     * Inflates the given layout into the parent (without attaching it) and wraps it in a holder.
     */
    public static CommonViewHolder createViewHolder(Context context, ViewGroup parent,
                                                    int layoutId) {
        // Passing the parent with attach set to false gives the row the parent's layout params
        // without adding it to the parent.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        CommonViewHolder holder = new CommonViewHolder(context, itemView);
        return holder;

    }

    /**
     * 通过viewID获取控件
     *
     * @return T 是View类或者其他的
     */
    public <T extends View> T findView(int viewId) {
        View view = viewCache.get(viewId);
        // A missing id stores null, so that id is searched again on each call.
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        // This cast is unchecked: a view of the wrong type fails with ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }
}
