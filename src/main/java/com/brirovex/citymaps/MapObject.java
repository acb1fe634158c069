/*
 * Holds one list row, either a map or a campaign ad, with a display title that drops any bracketed
 * suffix.
 */
package com.brirovex.citymaps;

import com.lib.common.BaseObject;

public class MapObject extends BaseObject {
	public int Vote;
	public String Icon;
	public String Map;
	public String TitleFilter;
	public String Html;
	public boolean IsAds;
	
	public MapObject() {
		Id = 0;
		Name = "";
		TitleFilter = "";
		Html = "";
		Icon = "";
		Map = "";
		IsAds = false;
	}
	
	public MapObject(int Id, int Type, String Title, String Icon, String Html, String Zip, int Vote, boolean IsAds) {
		this.Id = Id;
		this.Type = Type;
		this.Name = Title;
		this.Html = Html;
		this.Icon = Icon;
		this.Map = Zip;
		this.Vote = Vote;
		this.IsAds = IsAds;
		this.TitleFilter = Title;
		
		// Only a "[" after the first character trims: "Paris [HD]" gives "Paris " with its
		// trailing space, while a title starting with "[" is kept whole.
		int Position = Title.indexOf("[");
		if (Position > 0){
			this.TitleFilter = Title.substring(0, Position);
		}
	}
}
