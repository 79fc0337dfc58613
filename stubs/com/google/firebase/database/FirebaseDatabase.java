// Stand-in for Firebase Realtime Database's entry point (com.google.firebase.database.FirebaseDatabase):
// the SDK isn't served here and its server can't be reached. One in-memory JSON tree per process,
// started from the seed (classpath /firebase-seed.json, or the file named by -Drecelery.seed);
// reset() throws it away with every listener, so the next getInstance() starts from the seed again.
// Writes apply at once; listeners on the written path, its ancestors and descendants hear of them
// on the main thread afterwards, as the real client delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Beans go in and out through Gson; numbers in untyped places come back as Long or Double. */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /** Firebase's key order: 32-bit integer keys first, numerically, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;
    private static FirebaseDatabase instance;

    /** Leaves are String, Boolean, Long, Double; inner nodes TreeMaps in KEY_ORDER, never changed once in the tree. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String file = System.getProperty("recelery.seed");
            try (Reader in = file != null ? new FileReader(file, StandardCharsets.UTF_8)
                    : new InputStreamReader(FirebaseDatabase.class.getResourceAsStream("/firebase-seed.json"), StandardCharsets.UTF_8)) {
                instance = new FirebaseDatabase(normalize(JsonParser.parseReader(in)));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot load the database seed " + (file != null ? file : "firebase-seed.json"), e);
            }
        }
        return instance;
    }

    /** Drops the tree and every listener (pending callbacks included); the next getInstance() reloads the seed. */
    public static synchronized void reset() {
        if (instance != null) {
            synchronized (instance) {
                for (Registration r : instance.registrations) r.active = false;
            }
        }
        instance = null;
    }

    public DatabaseReference getReference() {
        return getReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    synchronized void write(List<String> path, Object value) {
        root = with(root, path, 0, normalize(value));
        registrations.removeIf(r -> !r.active);
        for (Registration r : registrations) {
            if (r.once) continue;
            Object view = r.query.view(root);
            if (!Objects.equals(view, r.view)) {
                post(r, events(r, r.view, view));
                r.view = view;
            }
        }
    }

    synchronized void listen(Query query, Object listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        r.view = query.view(root);
        registrations.add(r);
        post(r, events(r, null, r.view));
    }

    synchronized void unlisten(Query query, Object listener) {
        for (Registration r : registrations) {
            if (r.listener == listener && r.query.spec().equals(query.spec())) r.active = false;
        }
        registrations.removeIf(r -> !r.active);
    }

    /** Runs on the main thread after the caller returns, unless the listener was removed or the database reset meanwhile. */
    void post(Registration r, Runnable events) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r == null || r.active) {
                if (r != null && r.once) r.active = false;
                events.run();
            }
        });
    }

    /** The events a listener hears when its view goes from before to after (before null: it was just added). */
    private static Runnable events(Registration r, Object before, Object after) {
        String key = r.query.path.isEmpty() ? null : r.query.path.get(r.query.path.size() - 1);
        if (r.listener instanceof ValueEventListener) {
            return () -> ((ValueEventListener) r.listener).onDataChange(new DataSnapshot(key, after));
        }
        ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> old = children(before), now = children(after);
        // onChildMoved is never called, even when a changed child's place in the query order
        // shifts; the real client reports such moves.
        return () -> {
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) l.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
            }
            String previous = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                Object was = old.get(e.getKey());
                if (was == null) l.onChildAdded(new DataSnapshot(e.getKey(), e.getValue()), previous);
                else if (!was.equals(e.getValue())) l.onChildChanged(new DataSnapshot(e.getKey(), e.getValue()), previous);
                previous = e.getKey();
            }
        };
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) node = children(node).get(key);
        return node;
    }

    /** A copy of node with value at path (null removes), emptied parents removed. */
    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        copy.putAll(children(node));
        Object child = with(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            // The real client throws DatabaseException for these characters.
            if (key.matches(".*[.#$\\[\\]].*")) throw new IllegalArgumentException("Invalid Firebase Database path: " + path);
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    /** Firebase's value order: missing, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int rank = rank(a), c = Integer.compare(rank, rank(b));
        if (c != 0) return c;
        if (rank == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return rank == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    /** What the tree keeps for a value: whole numbers as Long, lists as maps keyed 0..n-1, beans mapped by Gson. */
    static Object normalize(Object v) {
        if (v instanceof JsonNull) return null;
        if (v instanceof JsonPrimitive) {
            JsonPrimitive p = (JsonPrimitive) v;
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            v = p.getAsString().matches("-?[0-9]{1,18}") ? (Object) Long.parseLong(p.getAsString()) : (Object) p.getAsDouble();
        }
        if (v instanceof JsonArray) v = ((JsonArray) v).asList();
        if (v instanceof JsonObject) v = ((JsonObject) v).asMap();
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Map || v instanceof Collection) {
            Map<?, ?> map = v instanceof Map ? (Map<?, ?>) v : indexed((Collection<?>) v);
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object child = normalize(e.getValue());
                // Keys are turned into strings and not checked; the real client throws for map
                // keys that are not strings and for keys holding . # $ [ ] or /.
                if (child != null) node.put(String.valueOf(e.getKey()), child);
            }
            return node.isEmpty() ? null : node;
        }
        // Gson maps beans here by their fields and knows nothing of @Exclude or @PropertyName; the
        // real client uses getters and public fields and honours both.
        return normalize(GSON.toJsonTree(v));
    }

    private static Map<String, Object> indexed(Collection<?> list) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Object o : list) map.put(String.valueOf(map.size()), o);
        return map;
    }

    /** push() keys: 8 characters of creation time, then 12 random ones, incremented within the same millisecond. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            for (; lastRandom[i] == 63; i--) lastRandom[i] = 0;
            lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    static final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        volatile boolean active = true;
        Object view;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
