package brameza.commerce;

import android.app.Application;

import brameza.commerce.utils.PrefsUtil;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PrefsUtil.init(this);
    }
}
