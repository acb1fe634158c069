package com.lib.common;

import java.io.Serializable;

/**
 * Common fields of the items kept in Utils' lists. Serializable, so a fragment's arguments can
 * hold one.
 */
public class BaseObject implements Serializable {
	public int Id;
	public int Type;
	public String Name;
}
