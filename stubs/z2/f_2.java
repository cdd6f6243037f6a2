// Stand-in for the consent SDK's entry point under the short name z2.f_2. No form is shown: each
// closes with no error, on the main looper.
package z2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class f_2 {
    private f_2() {
    }

    // the consent information
    public static c_2 a(Context context) {
        return new c_2();
    }

    // loads the consent form and shows it if required
    public static void b(Activity activity, b_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(null));
    }

    // shows the privacy options form
    public static void c(Activity activity, b_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(null));
    }
}
