/*
 * Initialises the preference store before any code can read it, then plants a debug Timber tree
 * for logging.
 */
package brameza.commerce;

import android.app.Application;

import brameza.commerce.utils.PrefsUtil;
import timber.log.Timber;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PrefsUtil.init(this);
        Timber.plant(new Timber.DebugTree());
    }
}
