/*
 * Builds the menu from Utils.MenuList, so that list must be loaded before InitSlideMenu runs. A
 * row's position equals its index in MenuList, and that position is what OnSelectedMenu receives.
 * The action bar's home button shows and hides the list.
 */
package com.rennerix.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lib.common.MenuObject;
import com.lib.common.Utils;

import java.util.ArrayList;

/**
 * Activity with a slide menu of Utils.MenuList's names: a list over the content that the action
 * bar's home button shows and hides. Choosing an entry hides it and calls OnSelectedMenu.
 */
public abstract class SlideMenuActivity extends BaseActivity {
	ListView MenuListView;

	public void InitSlideMenu(Bundle savedInstanceState, int DrawerLayoutId, int ListId) {
		ArrayList<String> Names = new ArrayList<String>();
		for (MenuObject item : Utils.MenuList) {
			Names.add(item.Name);
		}
		// The list is looked up inside the drawer layout view, so ListId must belong to that
		// layout.
		MenuListView = findViewById(DrawerLayoutId).findViewById(ListId);
		MenuListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Names));
		MenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hidden before the callback runs, so the chosen screen is not left covered by the
				// menu.
				MenuListView.setVisibility(View.GONE);
				OnSelectedMenu(position);
			}
		});
		// Without the home button shown, android.R.id.home never reaches onOptionsItemSelected and
		// the menu could not be opened.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Only on a first creation: after recreation the system restores the shown fragments, and
		// choosing entry 0 again would replace them. An empty menu selects nothing.
		if (savedInstanceState == null && Names.size() > 0) {
			OnSelectedMenu(0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Relies on InitSlideMenu having set MenuListView.
			MenuListView.setVisibility(MenuListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected abstract void OnSelectedMenu(int Position);
}
