/*
 * Holds one process-wide AKConfig behind a lazily created singleton. setConfig must receive a
 * non-null config before any flag or the context is read. Each getter calls checkConfigured first
 * and throws IllegalStateException until then.
 */
package ak.andro.config;

import android.content.Context;

public class AKUniversalHelper {

    private volatile static AKUniversalHelper instance = null;

    private AKConfig config;

    public AKUniversalHelper() {
    }

    /**
     * Return the singleton instance of AKUniversalHelper
     */
    public static AKUniversalHelper getInstance() {
        // Double-checked locking. The volatile field lets this unlocked check see a fully built
        // instance. The second check inside the lock stops two racing threads from both creating
        // one.
        if (instance == null) {
            synchronized (AKUniversalHelper.class) {
                if (instance == null) {
                    instance = new AKUniversalHelper();
                }
            }
        }
        return instance;
    }

    private void checkConfigured() {
        if (config == null)
            throw new IllegalStateException("AKUniversalHelper must be init with configuration before using");
    }

    /**
     * Sets AKConfig and initializes AKUniversalHelper
     *
     * @param config configuration parameters
     */
    public synchronized void setConfig(AKConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("AKUniversalHelper configuration can not be initialized with null");
        }
        // Synchronized so concurrent setters do not interleave. A later call replaces the earlier
        // config for every caller.
        this.config = config;
    }

    public boolean isLoggingEnabled() {
        checkConfigured();
        return config.loggingEnabled;
    }

    public boolean isRemoteLoggingEnabled() {
        checkConfigured();
        return config.remoteLoggingEnabled;
    }

    public Context getContext() {
        checkConfigured();
        return config.context;
    }
}
