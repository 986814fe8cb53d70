/*
 * Carries one post's JSON text, its target URL and a time value, and joins a list of these into a
 * single JSON array string. toString returns only the JSON text, and that is the piece
 * listsToString writes for each element.
 */
package com.brisania.temp;

import java.util.List;

/**
 * 
 * 用于发贴的数据类
 * 
 */
public final class Send {
	
	private String json;
	
	private String url;
	
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJson() {
		return json;
	}

	public String getUrl() {
		return url;
	}

	
	public String toString(){
		return json;
	}
	
	/**
	 * Adds "[" and then each element's JSON, with a comma after every element but the last. The
	 * last element gets "]" instead. For example, JSON {"a":1} and {"b":2} give [{"a":1},{"b":2}].
	 * An empty list gives "[]", and a null list throws NullPointerException.
	 */
	public static String listsToString(List<Send> sends){
		
		if(sends==null){
			throw new NullPointerException("null pointer");
		}
		
		String array="";
		
		int length=sends.size();
		
		if(length==0){
			array="[]";
		}else {
			array+="[";
			
			for(int m=0;m<length;m++){
				
				if(m==length-1){
					array+=sends.get(m).toString()+"]";
				}else{
					array+=sends.get(m).toString()+",";
				}
				
			}
			
		}
		
		return array;
	}

}
