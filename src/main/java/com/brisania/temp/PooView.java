/*
 * Parses an HTML string of "key:value;" pairs into a record with a shape index, a color index and
 * diet, water and sleep text.
 */
package com.brisania.temp;

import android.text.Html;

import java.util.HashMap;
import java.util.Map;

public final class PooView {
	
	int poo_shape;
	int poo_color;
	String diet;
	String water;
	String sleep;
	public int getPoo_shape() {
		return poo_shape;
	}
	public void setPoo_shape(int poo_shape) {
		// Negative values are clamped to 0; the same applies to the color.
		this.poo_shape = poo_shape < 0 ? 0 : poo_shape;
	}
	public int getPoo_color() {
		return poo_color;
	}
	public void setPoo_color(int poo_color) {
		this.poo_color = poo_color < 0 ? 0 : poo_color;
	}
	public String getDiet() {
		return diet;
	}
	public void setDiet(String diet) {
		this.diet = diet;
	}
	public String getWater() {
		return water;
	}
	public void setWater(String water) {
		this.water = water;
	}
	public String getSleep() {
		return sleep;
	}
	public void setSleep(String sleep) {
		this.sleep = sleep;
	}
	
	public static PooView getPooView(String content) {
		// Html.fromHtml turns markup and entities into plain text before splitting.
		String text = Html.fromHtml(content).toString();
			
		PooView result = new PooView();
		
		String[] itemsStrings=text.split(";");
		
		String split = ":";
		
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < itemsStrings.length; i++) {
			// A pair with no colon maps its key to ""; a value holding a second colon keeps only
			// the part before it; a repeated key keeps its last value.
			String[] items = itemsStrings[i].split(split);
			if(items.length > 1)
				map.put(items[0],items[1]);
			else 
				map.put(items[0], "");
				
		}
	
		// Example: "poo_color:3;poo_shape:1;diet:rice" gives color 2, shape 0, diet "rice", and
		// null water and sleep. A stored 0 becomes -1 and is clamped to 0. A missing poo_color or
		// poo_shape makes parseInt(null) throw NumberFormatException.
		result.setPoo_color(Integer.parseInt(map.get("poo_color")) - 1);
		result.setPoo_shape(Integer.parseInt(map.get("poo_shape"))- 1);
		result.setDiet(map.get("diet"));
		result.setWater(map.get("water"));
		result.setSleep(map.get("sleep"));
		return result;
	}
}
