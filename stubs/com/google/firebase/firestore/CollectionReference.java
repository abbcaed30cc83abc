package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the cloud document store's collection reference, which is also a query over all
 * of its documents.
 */
public class CollectionReference extends Query {

    CollectionReference() {
        super(Collections.synchronizedMap(new LinkedHashMap<>()), new HashMap<>(), Long.MAX_VALUE);
    }

    /** The document with this id. */
    public DocumentReference document(String documentPath) {
        return documents.computeIfAbsent(documentPath, DocumentReference::new);
    }

    /** Adds a document under a new id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference document = document(UUID.randomUUID().toString().replace("-", ""));
        document.set(data);
        return Tasks.forResult(document);
    }
}
