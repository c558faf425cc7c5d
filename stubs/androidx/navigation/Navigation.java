// Stand-in for androidx.navigation's Navigation, which no registry here serves (neither as androidx nor as
// android.arch): finds the NavController of a NavHostFragment's view.
package androidx.navigation;

import android.app.Activity;
import android.view.View;

public class Navigation {
    public static NavController findNavController(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        if (view != null && view.getTag() instanceof NavController) {
            return (NavController) view.getTag();
        }
        throw new IllegalStateException("Activity " + activity + " does not have a NavController set on " + viewId);
    }
}
