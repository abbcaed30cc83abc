package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud document store's document reference: its data, once set, and its nested
 * collections.
 */
public class b_2 {
    private final String id;
    private final Map<String, a_2> collections = new HashMap<>();
    volatile Map<String, Object> data;

    b_2(String id) {
        this.id = id;
    }

    /** A nested collection. */
    public synchronized a_2 a(String collectionPath) {
        return collections.computeIfAbsent(collectionPath, name -> new a_2());
    }

    /** Replaces the document's data. */
    public Task<Void> b(Map<String, Object> newData) {
        data = new HashMap<>(newData);
        return Tasks.forResult(null);
    }

    /** The document id. */
    public String c() {
        return id;
    }
}
