package com.lib.common;

/**
 * An active campaign from the config: an app promoted in the list, opened by its store package.
 */
public class CampaignObject extends BaseObject {
	public String Package;
	public String Icon;

	public CampaignObject(String Name, String Package, String Icon) {
		this.Name = Name;
		this.Package = Package;
		this.Icon = Icon;
	}
}
