package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the cloud document store's client: a small working in-memory
 * store, one per process, that answers with real play-services Tasks.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, CollectionReference> collections = new LinkedHashMap<>();
    static boolean offline;

    /** Makes every read fail as it does without a connection; only a test's own call sets it. */
    public static void setOfflineForTest(boolean isOffline) {
        offline = isOffline;
    }

    /** The store of this process. */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /** A top-level collection. */
    public synchronized CollectionReference collection(String collectionPath) {
        return collections.computeIfAbsent(collectionPath, name -> new CollectionReference());
    }
}
