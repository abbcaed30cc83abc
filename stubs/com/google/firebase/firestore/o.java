package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for the cloud document store's snapshot of a document that a query found.
 */
public class o extends c_2 {

    o(b_2 reference, Map<String, Object> data) {
        super(reference, data);
    }
}
