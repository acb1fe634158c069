package com.lib.common;

/**
 * Common fields of the items kept in Utils' lists.
 */
public class BaseObject {
	public int Id;
	public int Type;
	public String Name;
}
