package com.cylanex.sdk.core.widget.wheelview.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one wheel. A wheel shows each item as {@code String.valueOf(item)}.
 */
public class ArrayWheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        // A null list becomes an empty one. A given list is kept, not copied, so later changes to
        // it change the wheel's count and items.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public int getItemsCount() {
        return items.size();
    }

    /**
     * Returns null for an index outside the list.
     */
    public T getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int indexOf(Object o) {
        // Uses equals; -1 when absent.
        return items.indexOf(o);
    }
}
