/*
 * Checks the normal start through OpenMain: the config gives three menus, the action bar shows
 * "Top Maps", and Utils.SERVER_DATA equals SplashActivity.DATA_PATH.
 */
package com.brirovex.citymaps;

import static org.junit.Assert.assertEquals;

import com.lib.common.Utils;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void SplashLoadsConfigAndMainListsFirstMenu() throws Exception {
		MainActivity main = OpenMain();
		assertEquals(3, Utils.MenuList.size());
		assertEquals("Top Maps", main.getActionBar().getTitle());
		assertEquals(SplashActivity.DATA_PATH, Utils.SERVER_DATA);
		// Two maps and the one active campaign.
		assertEquals(3, List(main).getAdapter().getCount());
		// Filtering out the entries with IsAds set leaves the two maps.
		assertEquals(2, Utils.ObjectList.stream().filter(o -> !((MapObject) o).IsAds).count());
	}
}
