/*
 * Backs a ListView with its public ObjectList, which BaseListFragment.Filter clears and refills
 * before calling notifyDataSetChanged. The count and the items come straight from that list, and
 * each row is built by the subclass in GetView.
 */
package com.rennerix.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lib.common.BaseObject;

import java.util.ArrayList;

/**
 * Adapter over its own ObjectList; subclasses build each row in GetView.
 */
public abstract class BaseFragmentAdapter extends BaseAdapter {
	protected Activity activity;
	protected LayoutInflater inflater;
	/**
	 * Owned by this adapter and separate from Utils.ObjectList; whoever changes it must call
	 * notifyDataSetChanged afterwards.
	 */
	public ArrayList<BaseObject> ObjectList = new ArrayList<BaseObject>();

	public BaseFragmentAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return ObjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return ObjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, not BaseObject.Id, so an item's id changes whenever a filter
		// moves it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return GetView(position, convertView, parent);
	}

	protected abstract View GetView(int position, View convertView, ViewGroup parent);
}
