// Stand-in for androidx.navigation's NavDestination: one fragment destination of a navigation graph.
package androidx.navigation;

import android.util.AttributeSet;

public class NavDestination {
    private final int id;
    final String className;

    NavDestination(int id, String className) {
        this.id = id;
        this.className = className;
    }

    public int getId() {
        return id;
    }

    /** The index of the attribute with this name, whatever its namespace, or -1. */
    public static int indexOf(AttributeSet attrs, String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) return i;
        }
        return -1;
    }
}
