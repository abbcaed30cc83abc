package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the cloud document store's query result.
 */
public class p implements Iterable<o> {
    private final List<o> documents;

    p(List<o> documents) {
        this.documents = documents;
    }

    /** The documents found. */
    public List<c_2> b() {
        return new ArrayList<>(documents);
    }

    /** How many were found. */
    public int c() {
        return documents.size();
    }

    @Override
    public Iterator<o> iterator() {
        return documents.iterator();
    }
}
