/*
 * Maps JSON onto Java objects by reflection and turns cached Send records into view objects.
 * getView matches each JSON key to a field declared on the target class and converts the value by
 * the field type's simple name, using MyType. List fields go through getViewsH and getViews,
 * arrays go through inflateArray, and nested objects recurse back into getView. The static helpers
 * below parse each Send's JSON into AlbumView or ActivityView lists, and readList groups
 * FamilyViews.
 */
package com.brisania.temp;

import android.util.Log;

import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;
import com.brisania.data.ActivityView;
import com.brisania.data.AlbumView;
import com.brisania.data.FamilyView;
import com.brisania.xutils.DateDifferent;
import com.meet.baby.R;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONPARAS {
	private JSONPARAS() {
	}

	/**
	 * Creates clzz through its accessible no-argument constructor, then sets each field declared
	 * directly on clzz that has a matching key. Inherited fields are not found, and keys without a
	 * field are skipped. A failed conversion skips the key and leaves the field at its constructed
	 * value. Example: {"age":3,"name":"x"} with fields int age and String name sets age to 3
	 * through getInt and name to "x".
	 */
	public static <T>T getView(Class<T> clzz, JSONObject jo) throws InstantiationException, IllegalAccessException {
		T result = clzz.newInstance();
		Iterator<String> it = jo.keys();
		Object o = null;
		while (it.hasNext()) {
			String name = it.next();
			Field field;
			try {
				field = clzz.getDeclaredField(name);
			} catch (Exception e) {
				continue;
			}
			Class<?> valueType = field.getType();
			switch (MyType.getValue(valueType.getSimpleName())) {
			case Long:
				// optLong gives 0 for a missing or non-numeric value, so a Long field receives 0
				// rather than staying null.
				o = jo.optLong(name);
				break;

			case Date:
				long val = jo.optLong(name);
				// A nonzero number goes to getDateAsGMT8. A zero or non-numeric value falls back
				// to parsing the text form with coverStringToDate.
				if (0 == val) {
					o = DateDifferent.coverStringToDate(jo.optString(name));
				} else {
					o = DateDifferent.getDateAsGMT8(val);
				}
				break;
			case Integer:
				try {
					// getInt throws when the value can't be read as an int, and the key is then
					// skipped.
					o = jo.getInt(name);
				} catch (JSONException e) {
					continue;
				}
				break;
			case Double:
				try {
					o = jo.getDouble(name);
				} catch (JSONException e) {
					continue;
				}
				break;
			case Boolean:
				// Raw opt values are set without conversion, so a JSON string going into a boolean
				// field makes field.set fail and the field stays unset.
				o = jo.opt(name);
				break;
			case String:
				o = jo.optString(name);
				break;
			case List:
			case ArrayList:
				// The field must declare a type argument such as List<Foo>, because getViewsH uses
				// it to convert the elements.
				ParameterizedType pt = (ParameterizedType) field.getGenericType();
				try {
					o = getViewsH(pt, jo.getJSONArray(name));
				} catch (Exception e) {
					continue;
				}
				break;
			case Default:
				// Array fields are filled and set here and then skip the shared set step below.
				// Any failure leaves the field untouched.
				if (valueType.isArray()) {
					Class<?> componentType = valueType.getComponentType();
					JSONArray jr;
					try {
						jr = jo.getJSONArray(name);
						o = inflateArray(componentType, jr);
						field.setAccessible(true);
						field.set(result, o);
					} catch (Exception e) {
					}
					continue;
				}
				
				try {
					// Any other type is treated as a nested JSON object and mapped by a recursive
					// getView on the field's class.
					o = getView(valueType, jo.getJSONObject(name));
				} catch (Exception e) {
					continue;
				}
				break;
			}
			// getViews returns null for an empty array and opt can return JSONObject.NULL. In both
			// cases the field keeps its constructed value.
			if (o == null || o == JSONObject.NULL) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(result, o);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Builds an array of componentType with one slot per JSON element, read through the opt
	 * getters. For component types outside the five simple kinds, the slots keep their defaults,
	 * which is null for object arrays.
	 */
	private static Object inflateArray(Class<?> componentType, JSONArray jr) {
		int length = jr.length();
		Object value = Array.newInstance(componentType, length);
		switch (MyType.getValue(componentType.getSimpleName())) {
		case Long:
			for (int i = 0; i < length; i++) {
				Array.set(value, i, jr.optLong(i));
			}
			break;
		case Integer:
			for (int i = 0; i < length; i++) {
				Array.set(value, i, jr.optInt(i));
			}
			break;
		case Double:
			for (int i = 0; i < length; i++) {
				Array.set(value, i, jr.optDouble(i));
			}
			break;
		case Boolean:
			for (int i = 0; i < length; i++) {
				Array.set(value, i, jr.optBoolean(i));
			}
			break;
		case String:
			for (int i = 0; i < length; i++) {
				Array.set(value, i, jr.optString(i));
			}
			break;

		}
		
		return value;
	}

	/**
	 * Only the first type argument is used. For List<Foo> the work goes to getViews. For
	 * List<List<Foo>> each element must itself be an array and is converted recursively, and
	 * elements that fail are dropped. Example: [[1,2],[3]] for List<List<Integer>> gives
	 * [[1,2],[3]].
	 */
	public static Object getViewsH(ParameterizedType pt, JSONArray jr) throws InstantiationException, IllegalAccessException {
		Type t = pt.getActualTypeArguments()[0];
		List result;
		if (!(t instanceof ParameterizedType)) {
			result = getViews((Class) t, jr);
		} else {
			result = new ArrayList();
			ParameterizedType pt1 = (ParameterizedType) t;
			int length = jr.length();
			for (int i = 0; i < length; i++) {
				try {
					result.add(getViewsH(pt1, jr.optJSONArray(i)));
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Returns null, not an empty list, for an empty array. Simple kinds are read with the opt
	 * getters. Any other class is mapped with getView, and elements that are not JSON objects are
	 * skipped.
	 */
	public static <T>List<T> getViews(Class<T> clzz, JSONArray jr) throws InstantiationException, IllegalAccessException {
		if(DebugConfig.debug){
		Log.v("QiLog", "JSONPARAS.getViews ~~~ ");
		}
		ArrayList<T> result;
		int length = jr.length();
		if (length <= 0) {
			return null;
		}
		result = new ArrayList<T>();
		Object object;
		switch (MyType.getValue(clzz.getSimpleName())) {
		case Long:
			for (int i = 0; i < length; i++) {
				object = jr.optLong(i);
				if (null != object && object != JSONObject.NULL) {
					result.add(clzz.cast(object));
				}
			}
			break;
		case Integer:
			for (int i = 0; i < length; i++) {
				object = jr.optInt(i);
				if (null != object && object != JSONObject.NULL) {
					result.add(clzz.cast(object));
				}
				
			}
			break;
		case Double:
			for (int i = 0; i < length; i++) {
				object = jr.optDouble(i);
				if (null != object && object != JSONObject.NULL) {
					result.add(clzz.cast(object));
				}
				
			}
			break;
		case Boolean:
			for (int i = 0; i < length; i++) {
				object = jr.optBoolean(i);
				if (null != object && object != JSONObject.NULL) {
					result.add(clzz.cast(object));
				}
				
			}
			break;
		case String:
			for (int i = 0; i < length; i++) {
				object = jr.optString(i);
				if (null != object && object != JSONObject.NULL) {
					result.add(clzz.cast(object));
				}
				
			}
			break;
		case Default:
			
			for (int i = 0; i < length; i++) {
				try {
					result.add(getView(clzz, jr.getJSONObject(i)));
				} catch (JSONException e) {
				}
			}
			break;
		}
		return result;
	}
	
	

	/**
	 * Maps a simple class name to a conversion kind. Boxed names such as Long match a constant
	 * directly. The primitive names int, long, double and boolean go through the fallback, and
	 * every other name, including float, becomes Default.
	 */
	private static enum MyType {
		Long, Integer, Double, Boolean, String, Date, List, ArrayList, Default;
		public static MyType getValue(String key) {
			MyType type;
			try {
				type = MyType.valueOf(key);
			} catch (Exception e) {
				type = key.equals("int") ? MyType.Integer:key.equals("long") ? MyType.Long:key.equals("double") ? MyType.Double:key.equals("boolean") ? MyType.Boolean:MyType.Default;
			}
			return type;
		}
	}
	
	/**
	 * 
	 * @param mFamilyViews
	 * @return List<ArrayList<FamilyView>> 用来存放分类families结果
	 */
	public static ArrayList<ArrayList<FamilyView>> readList(ArrayList<FamilyView> mFamilyViews){
		// Splits the list into consecutive groups. An entry whose userId equals its familyId
		// starts a new group, and the entries after it join that group until the next such entry.
		// Example: (u1,f1),(u2,f1),(u3,f3) gives [[u1,u2],[u3]]. The first entry must start a
		// group or lists.get(-1) throws. An empty input gives an empty list.
		ArrayList<ArrayList<FamilyView>> lists=new ArrayList<ArrayList<FamilyView>>();
		int size = mFamilyViews.size();
		for(int i=0;i<size;i++){
			FamilyView temp = mFamilyViews.get(i);
			if(temp.getUserId().equals(temp.getFamilyId())){
				ArrayList<FamilyView> list=new ArrayList<FamilyView>();
				lists.add(list);
			}
			lists.get(lists.size()-1).add(temp);	
		}
		return lists;
	}
	
	/**
	 * 等待上传
	 * */ 
	public static ArrayList<AlbumView> getAlbumView(ArrayList<Send> cachedSends) {
		// Collapses every send into one AlbumView that carries the last entry's fields. Its
		// monthlyNum counts the entries read without error. Null or empty input returns null.
		AlbumView albumView = null;
		int count = 0;
		ArrayList<AlbumView> albumViews = new ArrayList<AlbumView>();
		int size = null != cachedSends ? cachedSends.size() : 0;
		if (null != cachedSends && size > 0) {
			for (int i = 0; i < size; i++) {
				try {
					albumView = new AlbumView();
					String json = cachedSends.get(i).getJson();
					JSONObject attrObject = null;
					try {
						attrObject = new JSONObject(json);
					} catch (Exception e) {
					}
					
					// If the JSON did not parse, attrObject is null and this call throws. The
					// outer catch absorbs it, so that entry is not counted.
					albumView.setPhotoId(attrObject.optLong("photoName"));
					albumView.setPhotoMonth(attrObject.optInt("photoMonth"));
					albumView.setPhotoYear(attrObject.optInt("photoYear"));
					albumView.setMemo(attrObject.optString("memo"));
					albumView.setTimelineId(attrObject.optLong("tid"));
					albumView.setUserId(attrObject.optLong("uid"));
					albumView.setLocal(true);
					count++;
				} catch (Exception e) {
				}
			}
			albumView.setMonthlyNum(count);
			albumViews.add(albumView);
		} else {
			return null;
		}
		return albumViews;
	}
	
	/**
	 * 等待上传
	 * */
	public static ArrayList<AlbumView> getAlbumViews(ArrayList<Send> cachedSends) {
		// Groups sends by the key photoMonth_photoYear, in the order each key is first seen.
		// titleList and albumViews stay index-parallel, so indexOf on a key finds its view.
		// Example: months 3, 3 and 4 with year 7 give two views, 3_7 with monthlyNum 2 and 4_7
		// with monthlyNum 1.
		ArrayList<String> titleList = new ArrayList<String>();
		AlbumView albumView = null;
		ArrayList<AlbumView> albumViews = new ArrayList<AlbumView>();
		if (null != cachedSends && cachedSends.size() > 0) {
			for (int i = 0; i < cachedSends.size(); i++) {
				try {
					albumView = new AlbumView();
					String json = cachedSends.get(i).getJson();
					JSONObject attrObject = null;
					try {
						attrObject = new JSONObject(json);
					} catch (Exception e) {
					}
					albumView.setPhotoId(attrObject.optLong("photoName"));
					albumView.setPhotoMonth(attrObject.optInt("photoMonth"));
					albumView.setPhotoYear(attrObject.optInt("photoYear"));
					String dateTitle = albumView.getPhotoMonth()+"_"+albumView.getPhotoYear();
					if(!titleList.contains(dateTitle)){
						titleList.add(dateTitle);
						albumView.setMemo(attrObject.optString("memo"));
						albumView.setTimelineId(attrObject.optLong("tid"));
						albumView.setUserId(attrObject.optLong("uid"));
						albumView.setLocal(true);
						albumView.setMonthlyNum(1);
						albumViews.add(albumView);
					}else{
						int index = titleList.indexOf(dateTitle);
						int num = albumViews.get(index).getMonthlyNum()+1;
						albumViews.get(index).setMonthlyNum(num);
					}
				} catch (Exception e) {
				}
			}
		} else {
			return null;
		}
		return albumViews;
	}
	
	public static String[] getAlbumViewsViaDate(Long mUid,String date) {
		ArrayList<Send> cachedSends = null;
		int count = 0;
		ArrayList<AlbumView> albumViews = new ArrayList<AlbumView>();
		
		if (null != cachedSends && cachedSends.size() > 0) {
			cachedSends.size();
			for (int i = 0; i < cachedSends.size(); i++) {
				try {
					AlbumView albumView = new AlbumView();
					String json = cachedSends.get(i).getJson();
					JSONObject attrObject = null;
					try {
						attrObject = new JSONObject(json);
					} catch (Exception e) {
					}
					albumView.setPhotoId(attrObject.optLong("photoName"));
					albumView.setPhotoMonth(attrObject.optInt("photoMonth"));
					albumView.setPhotoYear(attrObject.optInt("photoYear"));
					String dateTitle = albumView.getPhotoMonth()+"_"+albumView.getPhotoYear();
					if(dateTitle.equals(date)){
						albumView.setMemo(attrObject.optString("memo"));
						albumView.setTimelineId(attrObject.optLong("tid"));
						albumView.setUserId(attrObject.optLong("uid"));
						albumView.setLocal(true);
						albumView.setMonthlyNum(count);
						count = 0;
						albumViews.add(albumView);
					} else {
						count++;
					}
				} catch (Exception e) {
				}
			}
			String[] photoName = new String[albumViews.size()];
			for(int i = 0;i < albumViews.size();i++){
				photoName[i] = albumViews.get(i).getPhotoId().toString();
			}
			return photoName;
		} else {
			return null;
		}
		
	}
	
	/**
	 * 等待上传
	 * */
	public static List<ActivityView> getActivityViews(ArrayList<Send> cachedSends, String activityType) {
		// Builds one unread ActivityView per send, tagged with activityType and with the uploading
		// text appended to its content. Unparsable JSON or a non-numeric fileName in Long.valueOf
		// makes the whole call return null, and so does null or empty input.
		ArrayList<ActivityView> activityViews = new ArrayList<ActivityView>();
		int size = null != cachedSends ? cachedSends.size() : 0;
		if (null != cachedSends && size > 0) {
			for (int i = 0; i < size; i++) {
				try {
					ActivityView activityView= new ActivityView();
					String json = cachedSends.get(i).getJson();
					JSONObject attrObject = null;
					
					try {
						attrObject = new JSONObject(json);
					} catch (Exception e) {
					}
					activityView.setActivityContent(attrObject.optString("activityContent")+BrisaniaHelper.CurrentActivity.getString(R.string.uploading));		
					// A missing activityDate gives optLong 0, so the date becomes the epoch start.
					activityView.setActivityDate(new Date(attrObject.optLong("activityDate")));
					activityView.setActivityType(activityType);
					activityView.setSql(true);
					activityView.setRead(false);
					activityView.setId(0L);
					if(attrObject.has("fileName")){
						activityView.setActivityPicture(Long.valueOf(attrObject.optString("fileName")));
						}else{
							activityView.setActivityPicture(null);
						}
							activityViews.add(activityView);
					}catch (Exception e) {
						return null;
					}
			}
		} else {
			return null;
		}
		return activityViews;
	}
	
	
}
