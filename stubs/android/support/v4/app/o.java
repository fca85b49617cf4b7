// Stand-in for the support library's fragment activity (called here by its obfuscated name o):
// hands on to the framework's Activity and FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;

public class o extends Activity {
    public Fragments getSupportFragmentManager() {
        return new Fragments();
    }

    public class Fragments {
        /** The fragment with this id, as the framework's FragmentManager finds it. */
        public Fragment a(int id) {
            return getFragmentManager().findFragmentById(id);
        }
    }
}
