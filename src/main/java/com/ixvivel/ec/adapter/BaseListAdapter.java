/*
 * A generic list adapter over one data list and one row layout. getView gets a holder from
 * ViewHolder.get and passes it to the subclass's convert with the item at that position.
 */
package com.ixvivel.ec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvivel.ec.support.ViewHolder;

import java.util.List;

/**
 * 单泛型列表适配器基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	public Context context;
	private List<T> data;
	private int layoutRes;

	public BaseListAdapter(Context context, List<T> data, int layoutRes) {
		this.context = context;
		this.data = data;
		this.layoutRes = layoutRes;
	}

	/**
	 * Subclasses fill the holder's views for item t here.
	 */
	public abstract void convert(ViewHolder holder, T t, int position);

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		if (data == null) {
			return 0;
		}
		return data.size();
	}

	public List<T> getData() {
		return this.data;
	}

	@Override
	public T getItem(int position) {
		// There is no bounds check, so a position outside the list throws.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled convertView and layoutRes are given to ViewHolder.get, which returns the
		// holder whose view is handed back as the row.
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutRes, position);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	/**
	 * 改变数据
	 */
	public void setData(List<T> data) {
		// The reference is stored as is, not copied, and the list view is told to refresh.
		this.data = data;
		this.notifyDataSetChanged();
	}

}
