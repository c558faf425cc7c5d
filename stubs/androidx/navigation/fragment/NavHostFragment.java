// Stand-in for androidx.navigation's NavHostFragment, as a support-library Fragment: it reads its graph from its
// app:navGraph attribute, shows the graph's start destination, and with app:defaultNavHost takes the system Back.
package androidx.navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

public class NavHostFragment extends Fragment {
    private int graphResId;
    private boolean defaultNavHost;
    private NavController navController;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        graphResId = attrs.getAttributeResourceValue(NavDestination.indexOf(attrs, "navGraph"), 0);
        int defaultNavHostIndex = NavDestination.indexOf(attrs, "defaultNavHost");
        defaultNavHost = defaultNavHostIndex >= 0 && attrs.getAttributeBooleanValue(defaultNavHostIndex, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = new NavController(this, graphResId);
        if (defaultNavHost) {
            requireFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
        }
        navController.navigate(navController.getStartDestination());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(getId());
        // The controller is kept as the view's plain tag, where the stub Navigation looks for it;
        // the library stores it under its own tag key instead.
        frame.setTag(navController);
        return frame;
    }
}
