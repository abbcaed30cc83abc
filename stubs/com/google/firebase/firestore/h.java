package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the cloud document store's client (FirebaseFirestore): a small working in-memory
 * store, one per process, that answers with real play-services Tasks.
 */
public class h {
    private static h instance;
    private final Map<String, a_2> collections = new LinkedHashMap<>();
    static boolean offline;

    /** Makes every read fail as it does without a connection; only a test's own call sets it. */
    public static void setOfflineForTest(boolean isOffline) {
        offline = isOffline;
    }

    /** The store of this process. */
    public static synchronized h a() {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    /** A top-level collection. */
    public synchronized a_2 a(String collectionPath) {
        return collections.computeIfAbsent(collectionPath, name -> new a_2());
    }
}
