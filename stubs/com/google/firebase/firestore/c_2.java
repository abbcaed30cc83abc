package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud document store's document snapshot.
 */
public class c_2 {
    private final b_2 reference;
    private final Map<String, Object> data;

    c_2(b_2 reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    /** The document id. */
    public String a() {
        return reference.c();
    }

    /** The document's data. */
    public Map<String, Object> b() {
        return new HashMap<>(data);
    }

    /** One field. */
    public Object a(String field) {
        return data.get(field);
    }

    /** The document's reference. */
    public b_2 c() {
        return reference;
    }

    @Override
    public String toString() {
        return reference.c() + "=" + data;
    }
}
