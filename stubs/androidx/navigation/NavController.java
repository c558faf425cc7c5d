// Stand-in for androidx.navigation's NavController: reads a graph of fragment destinations from an XML resource
// (<navigation app:startDestination> holding <fragment android:id android:name>) and navigates between them in the
// NavHostFragment's child fragment manager, each shown destination being that manager's primary navigation fragment.
package androidx.navigation;

import android.content.res.XmlResourceParser;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;
import java.util.Deque;

public class NavController {
    private final Fragment host;
    private final SparseArray<NavDestination> destinations = new SparseArray<>();
    private final Deque<NavDestination> backStack = new ArrayDeque<>();
    private int startDestination;

    public NavController(Fragment host, int graphResId) {
        this.host = host;
        XmlResourceParser parser = host.getResources().getXml(graphResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                // The library's NavController also builds nested graphs and activity destinations.
                // This stub reads only fragment elements as destinations, and a nested navigation
                // tag just overwrites the start destination.
                if ("navigation".equals(parser.getName())) {
                    startDestination = parser.getAttributeResourceValue(NavDestination.indexOf(parser, "startDestination"), 0);
                } else if ("fragment".equals(parser.getName())) {
                    int id = parser.getAttributeResourceValue(NavDestination.indexOf(parser, "id"), 0);
                    destinations.put(id, new NavDestination(id, parser.getAttributeValue(NavDestination.indexOf(parser, "name"))));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable navigation graph", e);
        } finally {
            parser.close();
        }
    }

    public int getStartDestination() {
        return startDestination;
    }

    public void navigate(int destinationId) {
        NavDestination destination = destinations.get(destinationId);
        if (destination == null) {
            throw new IllegalArgumentException("navigation destination " + destinationId + " is unknown to this NavController");
        }
        FragmentManager fragmentManager = host.getChildFragmentManager();
        Fragment fragment = Fragment.instantiate(host.requireContext(), destination.className);
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(host.getId(), fragment)
                .setPrimaryNavigationFragment(fragment);
        if (!backStack.isEmpty()) transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        backStack.push(destination);
    }

    /** Goes back to the previous destination; false at the start destination, where there is none. */
    public boolean navigateUp() {
        if (backStack.size() <= 1) return false;
        backStack.pop();
        host.getChildFragmentManager().popBackStackImmediate();
        return true;
    }

    public NavDestination getCurrentDestination() {
        return backStack.peek();
    }
}
