/*
 * Looks up Android resources by name at run time instead of through generated R constants: each
 * name becomes an id through Resources.getIdentifier in the context's package, and that id is then
 * used to find a view or to read a string, color, drawable or dimension. An instance holds a
 * context and an optional view, both set by one of the bind factories. Its findViewById searches
 * that view, or the activity when no view was bound. The static overloads do the same search in an
 * activity, fragment, dialog or given view without binding first. Styleable values are read by
 * reflection on the package's R.styleable class.
 */
package com.bralevex.boom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.lang.reflect.Field;

public class Boom {

    /**
     * Used both to resolve id names and, when no view is bound, as the activity to search.
     */
    private Context context;
    /**
     * When non-null, the instance findViewById searches only inside this view.
     */
    private View view;

    public Boom(Context context) {
        this.context = context;
    }

    public Boom(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Bind to the activity
     *
     * @param activity
     */
    public static Boom bind(Activity activity) {
        return new Boom(activity);
    }

    /**
     * Bind to activity with layout name
     *
     * @param activity
     * @param layoutName
     */
    public static Boom bind(Activity activity, String layoutName) {
        Boom boom = bind(activity);
        // setContentView replaces whatever the activity showed. The returned Boom has no bound
        // view, so its lookups search the whole activity.
        activity.setContentView(getLayoutId(activity, layoutName));
        return boom;
    }

    /**
     * Bind to a view, resolving ids with the given context
     *
     * @param context
     * @param view
     */
    public static Boom bind(Context context, View view) {
        return new Boom(context, view);
    }

    /**
     * The context is checked first. With no bound view, a Context that is not an Activity has
     * nowhere to search and throws. Example: Boom.bind(activity).findViewById("title") calls
     * activity.findViewById with the id named title in the activity's package.
     */
    public <T extends View> T findViewById(String idName) {
        if (context == null) {
            throw new NullPointerException("Call Boom.bind(activity) first!");
        }
        if (view == null) {
            if (context instanceof Activity) {
                return ((Activity) context).findViewById(getId(context, idName));
            } else {
                throw new NullPointerException("Call Boom.bind(context, view) first!");
            }
        } else {
            return view.findViewById(getId(context, idName));
        }
    }

    /**
     * Custom Booms
     */

    private static int getId(Context context, String defType, String idName) {
        // getIdentifier returns 0 when no resource of that type and name exists in the context's
        // package.
        return context.getResources().getIdentifier(idName, defType, context.getPackageName());
    }

    public static <T extends View> T findViewById(Activity activity, String idName) {
        if (activity == null) {
            throw new NullPointerException("Activity is null!");
        }
        return activity.findViewById(getId(activity, idName));
    }

    public static <T extends View> T findViewById(Fragment fragment, String idName) {
        if (fragment == null) {
            throw new NullPointerException("Fragment is null!");
        }
        // getView() is dereferenced directly, so the fragment's view must already have been
        // created.
        return fragment.getView().findViewById(getId(fragment.getContext(), idName));
    }

    public static <T extends View> T findViewById(Dialog dialog, String idName) {
        if (dialog == null) {
            throw new NullPointerException("Dialog is null!");
        }
        return dialog.findViewById(getId(dialog.getContext(), idName));
    }

    public static <T extends View> T findViewById(Context context, View view, String idName) {
        if (context == null) {
            throw new NullPointerException("Context is null!");
        }
        if (view == null) {
            throw new NullPointerException("View is null!");
        }
        return view.findViewById(getId(context, idName));
    }

    /**
     * Resource ids
     */

    public static int getLayoutId(Context context, String name) {
        // Each typed getter here passes a fixed resource type; for example, getColorId(ctx,
        // "accent") looks up color/accent.
        return getId(context, "layout", name);
    }

    public static int getId(Context context, String name) {
        return getId(context, "id", name);
    }

    public static int getStringId(Context context, String name) {
        return getId(context, "string", name);
    }

    public static int getColorId(Context context, String name) {
        return getId(context, "color", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, "drawable", name);
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, "dimen", name);
    }

    /**
     * Styleables are not in the runtime resource table, so the int field with this name, such as an
     * attribute index like ParallaxView_speed, is read from the package's R.styleable. An unknown
     * name gives 0.
     */
    public static int getStyleableId(Context context, String name) {
        try {
            return Class.forName(context.getPackageName() + ".R$styleable").getField(name).getInt(null);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Findings
     */

    public static String getStringById(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static String getStringById(Context context, String name) {
        return context.getResources().getString(getStringId(context, name));
    }

    public static int getColorById(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int getColorById(Context context, String name) {
        return ContextCompat.getColor(context, getColorId(context, name));
    }

    public static Drawable getDrawableById(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable getDrawableById(Context context, String name) {
        return ContextCompat.getDrawable(context, getDrawableId(context, name));
    }

    public static float getDimenById(Context context, int resId) {
        // getDimension converts the value to pixels for the current display metrics and returns it
        // as a float.
        return context.getResources().getDimension(resId);
    }

    public static float getDimenById(Context context, String name) {
        return context.getResources().getDimension(getDimenId(context, name));
    }

    /**
     * Resource is exists?
     *
     * @param context
     * @param id
     */
    public static boolean isResourceExists(Context context, int id) {
        try {
            // getResourceName throws NotFoundException for an id with no resource, and that
            // exception becomes false.
            return context.getResources().getResourceName(id) != null;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    // Reads the int[] field with the given name from the package's R.styleable class via reflection.
    public static final int[] getResourceDeclareStyleableIntArray(Context context, String packageName, String name) {
        try {
            // Unlike getStyleableId, the package is passed in explicitly, and the fields are
            // scanned by name; the first field with a matching name is returned.
            Field[] fields = Class.forName(packageName + ".R$styleable").getFields();
            for (Field f : fields) {
                if (f.getName().equals(name)) {
                    return (int[]) f.get(null);
                }
            }
        } catch (Throwable t) {
            // Any failure falls through to null after the stack trace is printed. This includes a
            // missing R$styleable class and a matching field that is not an int[].
            t.printStackTrace();
        }
        return null;
    }
}
