/*
 * Main screen that loads a map list for the chosen slide-menu entry and shows it in a list
 * fragment. Choosing an entry sets MenuIndex and calls LoadData, which clears the shared
 * Utils.ObjectList, downloads menu_<index>.json, fills the list with parsed maps plus randomly
 * placed campaign entries, then swaps in a fresh MyListViewFragment. Menu choices and back-stack
 * changes both add to Utils.CountEvent, and reaching Utils.MAX_COUNT_EVENT resets the count and
 * loads ads again.
 */
package com.brirovex.citymaps;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.rennerix.activity.SlideMenuActivity;
import com.lib.common.CampaignObject;
import com.lib.common.Utils;
import com.lib.common.net.HttpRequest;
import com.lib.common.net.IDataProcess;
import com.lib.common.net.IHttpRequestCallback;

import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends SlideMenuActivity {
	/**
	 * Last list fragment shown; onBackPressed checks it to choose between the exit prompt and
	 * normal back navigation. It stays null until a first load succeeds.
	 */
	MyListViewFragment myfragment;
	ProgressDialog ProgressDialog = null;
	/**
	 * Index of the menu entry chosen last; the parser in LoadData stamps it as the Type of every
	 * MapObject it builds.
	 */
	public static int MenuIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		FragmentManager fm = getFragmentManager();
		// Each push or pop of the back stack counts as one event; once the count reaches the
		// maximum, it and the ad index restart at zero and ads load again.
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				Utils.CountEvent++;
				Utils.Log("#Event count " + Utils.CountEvent + " Max Count " + Utils.MAX_COUNT_EVENT);
				if (Utils.CountEvent >= Utils.MAX_COUNT_EVENT) {
					Utils.CountEvent = 0;
					Utils.AdsIndex = 0;
					LoadAds();
				}
	        }
	    });
		
		// One dialog is built here and reused by every LoadData call, shown before the request and
		// dismissed on either outcome.
		ProgressDialog = new ProgressDialog(this);
		ProgressDialog.setTitle("Please Wait!");
		ProgressDialog.setMessage("Downloading...");
		InitBannerJava(R.id.layout_ads);
		InitSlideMenu(savedInstanceState, R.id.drawer_layout, R.id.list_slidermenu);
	}
	
	private void LoadData(int Index){
		// The shared list is emptied first so maps from the previous menu do not carry over into
		// the new one.
		Utils.ObjectList.clear();
		ProgressDialog.show();
		// Example: Index 3 requests SERVER_DATA + "json_data/menu_3.json".
		String Url = Utils.SERVER_DATA + "json_data/menu_" + Index + ".json";
		HttpRequest request = new HttpRequest(
				Url,
				new IHttpRequestCallback() {
					@Override
					public void OnSuccess() {
						ProgressDialog.dismiss();
						try {
							// A new fragment replaces the old one after every successful load, so
							// the list screen is rebuilt each time; any failure here is only
							// printed.
							getActionBar().setTitle(Utils.MenuList.get(Index).Name);
							myfragment = new MyListViewFragment(true);
							FragmentManager fragmentManager = getFragmentManager();
							fragmentManager.beginTransaction().replace(R.id.fragment, myfragment).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void OnError() { 
						ProgressDialog.dismiss();
					}
				}, new IDataProcess() {
					// Returns true only when the response is a JSON object with a "data" array.
					// Bad JSON or a missing string field in any entry throws and gives false,
					// though entries added before that point stay in the list.
					public boolean Process(String Data) {
						try {
							JSONObject json = new JSONObject(Data);
							JSONArray jsonArray = json.optJSONArray("data");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);

									int Id = 0;
									int Type = MenuIndex;
									String Title = jsonObject.getString("title");
									String Map = jsonObject.getString("map");
									String Icon = jsonObject.getString("icon");
									String Html = jsonObject.getString("html");

									// Each file sits in a folder named after the URL-encoded
									// title, so titles with spaces or brackets still give a valid
									// path.
									String IconUrl = Utils.SERVER_DATA + "Map/" + Uri.encode(Title) + "/" + Icon;
									String MapUrl = Utils.SERVER_DATA + "Map/" + Uri.encode(Title) + "/" + Map;
									String HtmlUrl = Utils.SERVER_DATA + "Map/" + Uri.encode(Title) + "/" + Html;
									
									MapObject mineMap = new MapObject(Id, Type, Title, IconUrl, HtmlUrl, MapUrl, 0, false);
									Utils.ObjectList.add(mineMap);
								}
								
								// Maps are shuffled before the ads go in, so their order differs
								// on each load.
								Collections.shuffle(Utils.ObjectList, new Random(System.nanoTime()));
								Random random = new Random();
								
								for (int i=0 ; i<Utils.CampaignList.size() ; i++){
									CampaignObject campaignObject = Utils.CampaignList.get(i);
									String Icon = Utils.SERVER_CONFIG + campaignObject.Icon;
									MapObject mineMap = new MapObject(0, MenuIndex, campaignObject.Name, Icon, campaignObject.Package, "", 0, true);
									// Ads land in the first half of the list when it has more than
									// four entries, otherwise at the top: with 10 maps the bound
									// is 5, giving index 0 to 4. The bound grows as ads are added.
									int index = random.nextInt(Utils.ObjectList.size() > 4 ? Utils.ObjectList.size() / 2 : 1);
									Utils.ObjectList.add(index, mineMap);
								}
								
								return true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}
				});
		request.execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Rate App").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Utils.Rate(MainActivity.this);
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void OnSelectedMenu(int Position) {
		// The "Rate Me!" entry, matched ignoring case, opens rating instead of loading data.
		if (Utils.MenuList.get(Position).Name.equalsIgnoreCase("Rate Me!")){
			Utils.Rate(this);
		} else {
			Utils.AppTitle = Utils.MenuList.get(Position).Name;
			// A menu switch counts as two events toward the ad threshold.
			Utils.CountEvent+=2;
			MenuIndex = Position;
			LoadData(MenuIndex);
		}
	}

	@Override
	public void onBackPressed() {
		// While the list fragment is active, the exit-and-rate prompt takes the place of the
		// default back action.
		if (myfragment != null && myfragment.isFragmentUIActive()) {
			ShowExitAndRate();
		} else { 
			super.onBackPressed(); 
		}
	}
}
