// Stand-in for Firebase Realtime Database's Query (com.google.firebase.database.Query): a location,
// in key order or ordered by a child's value (Firebase order) between startAt and endAt. The
// listeners hear of every change that alters what the query holds (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy, start, end;

    Query(FirebaseDatabase db, List<String> path, String orderBy, String start, String end) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String path) {
        // Replaces an earlier ordering; the real client throws if an orderBy method is called
        // twice.
        return new Query(db, this.path, path, start, end);
    }

    public Query startAt(String value) {
        // Only String bounds exist here, and a second startAt replaces the first; the real client
        // also takes number and boolean bounds and throws when one is set twice.
        return new Query(db, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderBy, start, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    String spec() {
        return path + "|" + orderBy + "|" + start + "|" + end;
    }

    /** What this query holds of the tree: the node itself, or its children in query order. */
    Object view(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (orderBy == null || !(node instanceof Map)) return node;
        List<String> by = FirebaseDatabase.split(orderBy);
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(node).entrySet()) {
            Object value = FirebaseDatabase.get(e.getValue(), by);
            if ((start == null || FirebaseDatabase.compareValues(value, start) >= 0)
                    && (end == null || FirebaseDatabase.compareValues(value, end) <= 0)) children.add(e);
        }
        // Stable sort: equal values stay in key order, as in Firebase.
        children.sort((a, b) -> FirebaseDatabase.compareValues(FirebaseDatabase.get(a.getValue(), by), FirebaseDatabase.get(b.getValue(), by)));
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) ordered.put(e.getKey(), e.getValue());
        return ordered.isEmpty() ? null : ordered;
    }
}
