package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud document store's document snapshot.
 */
public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    /** The document id. */
    public String getId() {
        return reference.getId();
    }

    /** The document's data. */
    public Map<String, Object> getData() {
        return new HashMap<>(data);
    }

    /** One field. */
    public Object get(String field) {
        return data.get(field);
    }

    /** The document's reference. */
    public DocumentReference getReference() {
        return reference;
    }

    @Override
    public String toString() {
        return reference.getId() + "=" + data;
    }
}
