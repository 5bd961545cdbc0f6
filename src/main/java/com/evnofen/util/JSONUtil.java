/*
 * Reads optional values from org.json objects and arrays, returning null for absent or JSON-null
 * fields instead of org.json's default values.
 */
package com.evnofen.util;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil
{
	public static String optString(JSONObject json, String key)
	{
		// isNull is true both for a missing key and an explicit JSON null, so either returns null
		// rather than an empty string.
		return json.isNull(key)? null:json.optString(key);
	}
	
	
	/**
	 * Elements that are not JSON objects are skipped; a null array gives an empty list.
	 */
	public static <T> ArrayList<T> optArray(JSONArray json, LambdaJson<T> obj)
	{
		ArrayList<T> result = new ArrayList<T>();
		if(json != null)
		{
			for(int index = 0; index < json.length(); ++index)
			{
				JSONObject curObj = json.optJSONObject(index);
				if(curObj != null)
					result.add(obj.getObject(curObj));
			}
		}
		
		return result;
	}
	
	public static ArrayList<String> optStringArray(JSONArray json)
	{
		ArrayList<String> result = new ArrayList<String>();
		if(json != null)
		{
			for(int index = 0; index < json.length(); ++index)
			{
				String curObj = json.optString(index);
				if(curObj != null)
					result.add(curObj);
			}
		}
		
		return result;
	}
	
	public static interface LambdaJson<T> {
		public T getObject(JSONObject json);
	} 

    public static Boolean optBoolean(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optBoolean(name);
    }

    /**
     * valueOf is case-sensitive, so a value of "red" for a constant RED throws, is logged and
     * returns null.
     */
    public static <T extends Enum<T>> T optEnum(JSONObject json, String name, Class<T> clazz) {
        T enumValue = null;
        try {
            enumValue = json.isNull(name) ? null : Enum.valueOf(clazz, json.optString(name));
        } catch (Exception e) {
            Log.e("JSONUtil", "Illegal enumeration given for " + clazz.getName() + ": " + name);
        }
        return enumValue;
    }
}
