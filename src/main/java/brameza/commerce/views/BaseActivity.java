/*
 * Base class for the app's activities, adding a shortcut that starts an activity by class with an
 * explicit Intent and no extras.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.content.Intent;

public class BaseActivity extends Activity {
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
