/*
 * Keeps a static reference to the application so other classes can reach a context.
 */
package fenrelia.sltheme.redlux;

import android.app.Application;

public class myApp extends Application {
    static Application self;

    public myApp(){
        self=this;
    }

    public static Application getAppContext() {
        return self;
    }

}
