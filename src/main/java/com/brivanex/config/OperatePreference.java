/*
 * Reads and writes ints and strings in one private shared preferences file named "yfysjj", so
 * every Config key shares a single namespace. Each operation has a form that takes a Context and a
 * form that uses MyApplication.getInstance(), which needs the application to have been created.
 * Writes use commit, which saves to disk synchronously and blocks the calling thread until done.
 */
package com.brivanex.config;

import android.content.Context;
import android.content.SharedPreferences;

public class OperatePreference
{
	public static void EditStringPreference(Context c, String Key, String Value) {
		SharedPreferences myPreferences = c.getSharedPreferences("yfysjj",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myPreferences.edit();
		editor.putString(Key, Value);
		editor.commit();
	}
	public static void EditStringPreference(String Key, String Value) {
		SharedPreferences myPreferences = MyApplication.getInstance().getSharedPreferences("yfysjj",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myPreferences.edit();
		editor.putString(Key, Value);
		editor.commit();
	}
	
	public static void EditIntPreference(Context c,String Key,int Value)
	{
		SharedPreferences myPreferences = c.getSharedPreferences("yfysjj",Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = myPreferences.edit();
		editor.putInt(Key, Value);

		editor.commit();
	}
	public static void EditIntPreference(String Key,int Value)
	{
		SharedPreferences myPreferences = MyApplication.getInstance().getSharedPreferences("yfysjj",Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = myPreferences.edit();
		editor.putInt(Key, Value);

		editor.commit();
	}

	public static String getStringPreference(Context c, String key,String defaultvalue) {
		SharedPreferences myPreferences;
		myPreferences = c.getSharedPreferences("yfysjj",
				Context.MODE_PRIVATE);
		// Returns defaultvalue when the key was never written. Reading a key stored with the other
		// type throws ClassCastException.
		return myPreferences.getString(key, defaultvalue);
	}
	
	public static int getIntPreference(Context c, String key,int defaultvalue) {
		SharedPreferences myPreferences;
		myPreferences = c.getSharedPreferences("yfysjj",
				Context.MODE_PRIVATE);
		return myPreferences.getInt(key, defaultvalue);
	}
	public static String getStringPreference(String key, String defaultvalue) {
		SharedPreferences myPreferences;
		myPreferences = MyApplication.getInstance().getSharedPreferences("yfysjj",
				Context.MODE_PRIVATE);
		return myPreferences.getString(key, defaultvalue);
	}
	
	/**
	 * Uses the same file as the Context forms, so both styles see each other's writes.
	 */
	public static int getIntPreference(String key,int defaultvalue) {
		SharedPreferences myPreferences;
		myPreferences = MyApplication.getInstance().getSharedPreferences("yfysjj",
				Context.MODE_PRIVATE);
		return myPreferences.getInt(key, defaultvalue);
	}

}
