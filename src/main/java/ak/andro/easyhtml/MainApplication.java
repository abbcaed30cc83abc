/*
 * Runs process-wide setup when the app starts. It first enables crash reporting. It then installs
 * a default AKConfig into AKUniversalHelper, whose getters throw until a config is set. Last, it
 * creates the notification channel and initialises the project database helper.
 */
package ak.andro.easyhtml;

import ak.andro.easyhtml.database.ProjectDatabaseHelper;
import ak.andro.config.AKConfig;
import ak.andro.config.AKUniversalHelper;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;

public class MainApplication extends Application {

    private void setupNotificationChannel() {
        // Notification channels exist only from API 26 (O). On older releases the block is
        // skipped, but the database helper below is still initialised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "easyHtmlServiceChannel";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Easy Html Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            android.app.NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        ProjectDatabaseHelper.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        AKConfig.Builder configBuilder = new AKConfig.Builder(getApplicationContext());
        // The builder is used unchanged, so logging stays on and remote logging stays off.
        AKUniversalHelper.getInstance().setConfig(configBuilder.build());
        setupNotificationChannel();
    }
}
