/*
 * Plain holder for one category row, its id and display name, filled by DBYongPin.listClass.
 */
package com.brivanex.model;

/**
 * 用品分类（DBYongPin.listClass 的结果）。
 */
public class MTaobaoke {
	public int ClassID;
	public String ClassName;
}
