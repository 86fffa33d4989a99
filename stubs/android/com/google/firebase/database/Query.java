package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in (see FirebaseDatabase): the children of a location, ordered by one child's value and
 * limited to a range of it, as GeoFire asks for geohash ranges. Listeners are called on the main
 * thread, later, as the real client calls them. The tree does not change, so a child listener
 * hears each matching child once, as added.
 */
public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy, start, end;
    private final Set<ChildEventListener> removed = new HashSet<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    Query(FirebaseDatabase database, String path, String orderBy, String start, String end) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, start, end);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderBy, start, value);
    }

    /** The node at this location, or null. */
    @SuppressWarnings("unchecked")
    private Object node() {
        Object node = database.root;
        for (String part : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(part) : null;
        }
        return node;
    }

    /** The children that the order and range keep, in that order. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> children() {
        Map<String, Object> kept = new LinkedHashMap<>();
        Object node = node();
        if (!(node instanceof Map)) {
            return kept;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                // Every order value is compared as a string, so numeric children sort as text (for
                // example "10" before "9"), whereas the real client orders numbers numerically and
                // puts them before strings; a missing child becomes "" and sorts first, as missing
                // values do in the real client.
                int byValue = orderValue(a.getValue()).compareTo(orderValue(b.getValue()));
                return byValue != 0 ? byValue : a.getKey().compareTo(b.getKey());
            }
        });
        for (Map.Entry<String, Object> entry : entries) {
            String value = orderValue(entry.getValue());
            if ((start == null || value.compareTo(start) >= 0) && (end == null || value.compareTo(end) <= 0)) {
                kept.put(entry.getKey(), entry.getValue());
            }
        }
        return kept;
    }

    private String orderValue(Object child) {
        Object value = orderBy != null && child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
        return value == null ? "" : value.toString();
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        String previous = null;
        for (final Map.Entry<String, Object> child : children().entrySet()) {
            final String previousKey = previous;
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (!removed.contains(listener)) {
                        listener.onChildAdded(new DataSnapshot(child.getKey(), child.getValue()), previousKey);
                    }
                }
            });
            previous = child.getKey();
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        // This only stops callbacks queued by this same Query object, so removing through another
        // Query built with the same path and range has no effect here; the real client removes the
        // listener from any query with the same location and parameters.
        removed.add(listener);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object value = orderBy == null ? node() : children();
        final String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(key, value));
            }
        });
    }
}
