/*
 * Stand-in for the android-wheel library's ArrayWheelAdapter (kankan.wheel.widget.adapters): the
 * items a WheelView shows, taken from an array (each shown by its toString()).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		// Null array gives 0; the library throws.
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items[index];
		return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
	}

	public Context getContext() {
		return context;
	}
}
