// Stand-in for the game's TimeoutTracker: items kept until their own timeout runs out.
package com.fs.starfarer.api.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TimeoutTracker<T> {
    private final Map<T, Float> items = new LinkedHashMap<>();

    public void add(T item, float timeout) {
        Float left = items.get(item);
        items.put(item, left == null ? timeout : Math.max(left, timeout));
    }

    public void set(T item, float timeout) { items.put(item, timeout); }

    public void advance(float amount) {
        items.replaceAll((k, v) -> v - amount);
        items.values().removeIf(v -> v <= 0f);
    }

    public boolean contains(T item) { return items.containsKey(item); }

    public void remove(T item) { items.remove(item); }

    public float getRemaining(T item) {
        Float left = items.get(item);
        return left == null ? 0f : left;
    }

    public List<T> getItems() { return new ArrayList<>(items.keySet()); }
}
