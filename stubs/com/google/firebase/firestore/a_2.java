package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Stand-in for the cloud document store's collection reference, which is also a query: equality
 * filters and a limit over the documents that hold data.
 */
public class a_2 {
    private final Map<String, b_2> documents;
    private final Map<String, Object> filters;
    private final long limit;

    a_2() {
        this(Collections.synchronizedMap(new LinkedHashMap<>()), new HashMap<>(), Long.MAX_VALUE);
    }

    private a_2(Map<String, b_2> documents, Map<String, Object> filters, long limit) {
        this.documents = documents;
        this.filters = filters;
        this.limit = limit;
    }

    /** The document with this id. */
    public b_2 a(String documentPath) {
        return documents.computeIfAbsent(documentPath, b_2::new);
    }

    /** Adds a document under a new id. */
    public Task<b_2> a(Map<String, Object> data) {
        b_2 document = a(UUID.randomUUID().toString().replace("-", ""));
        document.b(data);
        return Tasks.forResult(document);
    }

    /** Documents whose field equals the value. */
    public a_2 a(String field, Object value) {
        Map<String, Object> where = new HashMap<>(filters);
        where.put(field, value);
        return new a_2(documents, where, limit);
    }

    /** At most this many documents. */
    public a_2 a(long count) {
        return new a_2(documents, filters, count);
    }

    /** Reads the matching documents. */
    public Task<p> c() {
        if (h.offline) {
            return Tasks.forException(new IllegalStateException("Failed to get documents because the client is offline."));
        }
        List<o> found = new ArrayList<>();
        synchronized (documents) {
            for (b_2 document : documents.values()) {
                Map<String, Object> data = document.data;
                if (data != null && found.size() < limit && matches(data)) {
                    found.add(new o(document, data));
                }
            }
        }
        return Tasks.forResult(new p(found));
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
