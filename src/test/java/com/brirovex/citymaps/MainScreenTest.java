/*
 * Covers the main screen: the slide menu switching lists and rating the app, list rows with titles
 * and icons and what tapping them opens, the filter box, loads that fail or return no maps, the
 * options menu's rate item, and back behavior ending in the exit dialog. Every test starts with
 * OpenMain, so the first menu entry's three rows are on screen.
 */
package com.brirovex.citymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.common.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTest {
	/**
	 * Clicks the row with a null view. This fires the menu's listener, which hides the menu and
	 * calls OnSelectedMenu, and the idle then runs the resulting fragment change.
	 */
	static void ChooseMenu(MainActivity main, int position) {
		ListView menu = (ListView) main.findViewById(R.id.list_slidermenu);
		menu.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View Row(MainActivity main, String title) {
		// Builds a new row through the adapter with no view to reuse, so each call gets its own
		// view. It matches on the full item name and fails the test if no row has that name.
		ListView list = List(main);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((MapObject) list.getAdapter().getItem(i)).Name.equals(title)) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError(title + " not listed");
	}

	@Test
	public void SlideMenuSwitchesListsAndRates() throws Exception {
		MainActivity main = OpenMain();
		ListView menu = (ListView) main.findViewById(R.id.list_slidermenu);
		// Menu rows hold MenuList names in order, so position 1 is the second config entry.
		assertEquals("New Maps", menu.getAdapter().getItem(1));
		// The home button toggles the hidden menu to visible.
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, menu.getVisibility());

		MyListViewFragment first = main.myfragment;
		ChooseMenu(main, 1);
		assertEquals(View.GONE, menu.getVisibility());
		// The new entry's list loads in the background, so the test waits for a fresh fragment to
		// become active.
		WaitFor(() -> main.myfragment != first && main.myfragment.isFragmentUIActive());
		assertEquals("New Maps", main.getActionBar().getTitle());
		// Cairo and the campaign.
		assertEquals(2, List(main).getAdapter().getCount());
		Row(main, "Cairo [EG]");

		ChooseMenu(main, 2);
		// Entry 2 rates the app instead of showing a list, so the title keeps the previous entry's
		// name.
		assertEquals("market://details?id=com.brirovex.citymaps", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals("New Maps", main.getActionBar().getTitle());
	}

	@Test
	public void RowsShowTitlesIconsAndOpenTargets() throws Exception {
		// Removing Tokyo's icon forces its row to fall back to the default image.
		new File(Data, "html/minecraft/map/Map/Tokyo/icon.png").delete();
		MainActivity main = OpenMain();
		View paris = Row(main, "Paris [FR]");
		View tokyo = Row(main, "Tokyo");
		// The bracketed part is cut from the name, so "Paris [FR]" shows as "Paris ".
		assertEquals("Paris ", ((TextView) paris.findViewById(R.id.list_item_title)).getText().toString());
		// Each row hides its spinner once its image has loaded or failed.
		WaitFor(() -> paris.findViewById(R.id.grid_item_progress).getVisibility() == View.INVISIBLE
				&& tokyo.findViewById(R.id.grid_item_progress).getVisibility() == View.INVISIBLE);
		// The loaded icon is resized to the row; the missing one falls back to R.drawable.icon.
		int width = Utils.getScreenSize(main).x;
		assertEquals(width, Bitmap(paris).getWidth());
		// The height is the screen width divided by 2.5. A 480-pixel width gives 192.
		assertEquals((int) (width / 2.5f), Bitmap(paris).getHeight());
		assertEquals(main.getResources().getDrawable(R.drawable.icon).getIntrinsicWidth(),
				((ImageView) tokyo.findViewById(R.id.list_item_image)).getDrawable().getIntrinsicWidth());

		// A campaign row opens its package's store page instead of a map page.
		Row(main, "Street Racer").performClick();
		assertEquals("market://details?id=com.sample.racer", shadowOf(main).getNextStartedActivity().getDataString());

		paris.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentByTag("DetailFragment") instanceof DetailFragment);
		// Opening a map sets the action bar title to its displayed name.
		assertEquals("Paris ", main.getActionBar().getTitle());
	}

	static android.graphics.Bitmap Bitmap(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.list_item_image)).getDrawable()).getBitmap();
	}

	@Test
	public void FilterNarrowsAndClears() throws Exception {
		MainActivity main = OpenMain();
		TextView search = (TextView) main.findViewById(R.id.inputSearch);
		assertEquals("Filter maps...", search.getHint());
		// Matching ignores case, so "pAR" leaves only Paris of the three maps.
		search.setText("pAR");
		assertEquals(1, List(main).getAdapter().getCount());
		Row(main, "Paris [FR]");
		search.setText("");
		// Clearing the text refilters from the full list and brings all three back.
		assertEquals(3, List(main).getAdapter().getCount());
	}

	@Test
	public void FailedMenuLoadLeavesNoStaleList() throws Exception {
		MainActivity main = OpenMain();
		// Without menu_1.json the load fails, and the earlier list must not be left in
		// Utils.ObjectList.
		new File(Data, "html/minecraft/map/json_data/menu_1.json").delete();
		ChooseMenu(main, 1);
		WaitFor(() -> !main.ProgressDialog.isShowing());
		assertEquals(0, Utils.ObjectList.size());

		// A valid file with an empty maps array also leaves no items.
		WriteData("html/minecraft/map/json_data/menu_0.json", "{\"maps\": []}");
		ChooseMenu(main, 0);
		WaitFor(() -> !main.ProgressDialog.isShowing());
		assertEquals(0, Utils.ObjectList.size());
	}

	@Test
	public void RateAppAndBack() throws Exception {
		MainActivity main = OpenMain();
		// The options menu item with id 0 rates the app.
		shadowOf(main).getOptionsMenu().performIdentifierAction(0, 0);
		assertEquals("market://details?id=com.brirovex.citymaps", shadowOf(main).getNextStartedActivity().getDataString());

		Row(main, "Tokyo").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The map page now covers the list fragment.
		assertFalse(main.myfragment.isFragmentUIActive());
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.myfragment.isFragmentUIActive());
		assertEquals("Top Maps", main.getActionBar().getTitle());

		// Back on the list itself shows the exit dialog instead of leaving at once.
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hi!", shadowOf(dialog).getTitle());
		assertEquals("Rate Me!", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		// The positive button closes the app by finishing the main activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
