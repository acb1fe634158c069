package com.lib.common;

/**
 * One entry of the slide menu, read from the config's "menu" array.
 */
public class MenuObject extends BaseObject {
	public MenuObject(int Type, String Name) {
		this.Type = Type;
		this.Name = Name;
	}
}
