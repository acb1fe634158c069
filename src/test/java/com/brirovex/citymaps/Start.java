package com.brirovex.citymaps;

import android.widget.ListView;

import dataserver.DataServer;

import java.io.File;

import org.junit.Test;

/**
 * The app's start in its host: the data-server stand-in serves stubs/data, the launcher runs and
 * opens the main screen, whose title and list are printed. Run: mvn -q test -Dtest=Start
 */
public class Start extends AppTest {
	@Override
	public void StartServer() throws Exception {
		DataServer.Start(new File("stubs/data"));
	}

	@Test
	public void Run() throws Exception {
		MainActivity main = OpenMain();
		System.out.println("Title: " + main.getActionBar().getTitle());
		ListView list = List(main);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + ((MapObject) list.getAdapter().getItem(i)).TitleFilter);
		}
	}
}
