package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the cloud document store's query over a collection: equality filters and a limit
 * over the documents that hold data.
 */
public class Query {
    final Map<String, DocumentReference> documents;
    private final Map<String, Object> filters;
    private final long limit;

    Query(Map<String, DocumentReference> documents, Map<String, Object> filters, long limit) {
        this.documents = documents;
        this.filters = filters;
        this.limit = limit;
    }

    /** Documents whose field equals the value. */
    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> where = new HashMap<>(filters);
        where.put(field, value);
        return new Query(documents, where, limit);
    }

    /** At most this many documents. */
    public Query limit(long count) {
        // Accepts any count; the real store rejects a limit that is not positive, while here such
        // a limit finds nothing.
        return new Query(documents, filters, count);
    }

    /** Reads the matching documents. */
    public Task<QuerySnapshot> get() {
        if (FirebaseFirestore.offline) {
            return Tasks.forException(new IllegalStateException("Failed to get documents because the client is offline."));
        }
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (documents) {
            // Follows the order in which documents were first referenced, not the document-id
            // order of the real store, so a limit can keep different documents.
            for (DocumentReference document : documents.values()) {
                Map<String, Object> data = document.data;
                if (data != null && found.size() < limit && matches(data)) {
                    found.add(new QueryDocumentSnapshot(document, data));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }

    private boolean matches(Map<String, Object> data) {
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            Object value = data.get(filter.getKey());
            boolean equal = value instanceof Number && filter.getValue() instanceof Number
                    ? ((Number) value).doubleValue() == ((Number) filter.getValue()).doubleValue()
                    : Objects.equals(value, filter.getValue());
            if (!equal) {
                return false;
            }
        }
        return true;
    }
}
