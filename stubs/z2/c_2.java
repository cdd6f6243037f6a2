// Stand-in for the consent SDK's consent information under the short name z2.c_2. Nothing is
// fetched: the info update succeeds (on the main looper), the privacy options form is not required
// and ads may be requested.
package z2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class c_2 {
    // the privacy options requirement
    public enum c_3 {
        REQUIRED, NOT_REQUIRED, UNKNOWN
    }

    // the info update succeeded
    public interface b_3 {
        void a();
    }

    // the info update failed
    public interface a_3 {
        void a(e_2 formError);
    }

    // the consent status: 1, not required
    public int a() {
        return 1;
    }

    // the privacy options requirement
    public c_3 b() {
        return c_3.NOT_REQUIRED;
    }

    // may ads be requested
    public boolean c() {
        return true;
    }

    // requests the info update
    public void d(Activity activity, d_2 params, b_3 onSuccess, a_3 onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess::a);
    }
}
