package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud document store's document reference: its data, once set, and its nested
 * collections.
 */
public class DocumentReference {
    private final String id;
    private final Map<String, CollectionReference> collections = new HashMap<>();
    volatile Map<String, Object> data;

    DocumentReference(String id) {
        this.id = id;
    }

    /** A nested collection. */
    public synchronized CollectionReference collection(String collectionPath) {
        return collections.computeIfAbsent(collectionPath, name -> new CollectionReference());
    }

    /** Replaces the document's data. */
    public Task<Void> set(Map<String, Object> newData) {
        data = new HashMap<>(newData);
        return Tasks.forResult(null);
    }

    /** The document id. */
    public String getId() {
        return id;
    }
}
