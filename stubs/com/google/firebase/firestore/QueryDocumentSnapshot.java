package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for the cloud document store's snapshot of a document that a query found.
 */
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
