/*
 * Immutable configuration holder built through its nested Builder. The builder starts with logging
 * on, remote logging off and an empty tag prefix. It keeps the application context, so the
 * finished config never holds an activity.
 */
package ak.andro.config;

import android.content.Context;

public final class AKConfig {

    final boolean loggingEnabled;
    final boolean remoteLoggingEnabled;
    final String tagPrefix;
    final Context context;

    public AKConfig(Builder builder) {
        loggingEnabled = builder.loggingEnabled;
        remoteLoggingEnabled = builder.remoteLoggingEnabled;
        tagPrefix = builder.tagPrefix;
        context = builder.context;
    }

    public static class Builder {

        private boolean loggingEnabled = true;
        private boolean remoteLoggingEnabled = false;
        private String tagPrefix = "";
        private Context context;

        public Builder(Context context) {
            // Calling getApplicationContext on the argument means a null context throws here,
            // before build can run.
            this.context = context.getApplicationContext();
        }

        private void validate() {
        }

        public AKConfig build() {
            validate();
            return new AKConfig(this);
        }
    }
}
