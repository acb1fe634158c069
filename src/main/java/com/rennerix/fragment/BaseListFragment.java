/*
 * Shows a filtered copy of Utils.ObjectList. onCreateView inflates the views, onActivityCreated
 * asks the subclass for its adapter and then watches the search box, and GetData fills the adapter
 * and attaches it to the list. Every text change refilters from the full shared list, so removing
 * characters brings back items that were hidden.
 */
package com.rennerix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.brirovex.citymaps.R;
import com.lib.common.BaseObject;
import com.lib.common.Utils;

import java.util.Locale;

/**
 * List of Utils.ObjectList (at most DataLimit items) under a filter box. Subclasses set adapter in
 * InitAdapter, which runs once the views exist, and call GetData.
 */
public abstract class BaseListFragment extends Fragment {
	protected ListView listView;
	protected EditText inputSearch;
	protected BaseFragmentAdapter adapter;
	/**
	 * Caps the number of matches kept, not the number scanned. With 250 matching items, only the
	 * first 100 in list order appear.
	 */
	protected int DataLimit = 100;
	boolean Animated;

	public BaseListFragment(boolean animated) {
		// Checked in each onCreateView, so a recreated view fades in again.
		Animated = animated;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_fragment, container, false);
		listView = view.findViewById(R.id.listView);
		inputSearch = view.findViewById(R.id.inputSearch);
		if (Animated) {
			view.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come before the watcher is added, because Filter dereferences adapter.
		InitAdapter();
		inputSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Filter(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	protected abstract void InitAdapter();

	/**
	 * Calling this before onActivityCreated has set adapter fails, since Filter needs it.
	 */
	public void GetData() {
		Filter("");
		listView.setAdapter(adapter);
	}

	/**
	 * Keeps the items whose name holds Text, in any case; an empty Text keeps them all.
	 */
	void Filter(String Text) {
		// Both sides are lowercased with the same locale. "pAR" becomes "par" and matches "Paris
		// [FR]", and an empty Text is contained in every name.
		String Lower = Text.toLowerCase(Locale.getDefault());
		// Rebuilt from scratch each time, so an item never appears twice.
		adapter.ObjectList.clear();
		for (BaseObject item : Utils.ObjectList) {
			// Checked before adding, so the loop stops as soon as DataLimit matches are held and
			// skips the rest of the list.
			if (adapter.ObjectList.size() >= DataLimit) {
				break;
			}
			if (item.Name.toLowerCase(Locale.getDefault()).contains(Lower)) {
				adapter.ObjectList.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public boolean isFragmentUIActive() {
		// False while another fragment such as the map page covers this one; the tests wait on it
		// after a screen change.
		return isVisible() && !isRemoving();
	}
}
