/*
 * Stores the notification parameter from the launching intent, starts both push services, opens
 * the root window and then closes itself without showing anything.
 */
package common.mobile.base.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.ui.service.PowerStorage;
import com.obvaren.base.ui.sysservice.PushService;
import com.obvaren.base.ui.sysservice.PushServiceKeeper;

/**
 * The launcher: starts the push service, opens the root window and hands a tapped notification's
 * parameter to it.
 */
public class EntryActivity extends Activity {
    public static final String POWER_NOTIFY_MESSAGE_PARAM = "POWER_NOTIFY_MESSAGE_PARAM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only when the app is opened from a tapped notification; a normal launch gives null.
        String param = getIntent().getStringExtra(POWER_NOTIFY_MESSAGE_PARAM);
        PowerStorage storage = (PowerStorage) PowerApplication.getInstance().getServiceManager().getService("pexStorage");
        // Written on every launch, as an empty string when absent, so a parameter left from an
        // earlier tap is overwritten.
        storage.setPrefString(this, POWER_NOTIFY_MESSAGE_PARAM, param == null ? "" : param);
        startService(new Intent(this, PushService.class));
        startService(new Intent(this, PushServiceKeeper.class));
        // The root window reads the stored parameter; the write above happens first, so it is
        // there when the window starts.
        startActivity(new Intent(this, WindowActivity.class));
        // Finished at once, so Back from the root window does not return to this screen.
        finish();
    }
}
