package com.brirovex.citymaps;

import com.rennerix.fragment.BaseListFragment;

public class MyListViewFragment extends BaseListFragment {
	public MyListViewFragment(boolean animated) {	
		super(animated);
	}

	/** The system makes the fragment again with this when it rebuilds the screen. */
	public MyListViewFragment() {
		this(true);
	}

	/**
	 * Requires MainActivity as host, because ads are shown through a cast to it.
	 */
	@Override
	protected void InitAdapter(){
		DataLimit = 200;
		listView.setDivider(null);
		listView.setDividerHeight(0);
		adapter = new MyListViewAdapter(getActivity());
		GetData();
		inputSearch.setHint("Filter maps...");
		((MainActivity) getActivity()).ShowAds();
	}
}
