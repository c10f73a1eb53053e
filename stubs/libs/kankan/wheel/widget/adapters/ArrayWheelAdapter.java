/*
 * Stand-in for android-wheel (kankan.wheel.widget.adapters): shows the items of an array as text.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // A null item shows as the text null, and a styled CharSequence comes back as a plain
        // String. The library's adapter returns a CharSequence unchanged and throws on a null
        // item.
        return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
    }
}
