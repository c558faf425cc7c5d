/*
 * Checks, under Robolectric, that Boom finds layouts, views, strings, drawables and styleables by
 * resource name. It also checks what Boom gives back for names or ids that do not exist: an
 * exception for a string, false for id 0, null for a styleable array, and a NullPointerException
 * from findViewById when no layout was bound.
 */
package com.bralevex.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.imagesearch.reverseimage.searchwithcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoomTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findsLayoutsViewsAndResourcesByName() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Binding the activity to a layout name is what lets the later lookup by view name find
        // zimba_title.
        Boom boom = Boom.bind(activity, "zimba_consent_activity");
        assertTrue(boom.findViewById("zimba_title") instanceof TextView);
        assertEquals("Yearly", Boom.getStringById(context, "zimba_yearly"));
        assertEquals(R.drawable.zimba_hot_corner, Boom.getDrawableId(context, "zimba_hot_corner"));
        assertTrue(Boom.isResourceExists(context, R.string.zimba_yearly));
        // The styleable array for ParallaxView is expected to hold 5 attribute ids.
        assertEquals(5, Boom.getResourceDeclareStyleableIntArray(context, context.getPackageName(), "ParallaxView").length);
        assertEquals(R.styleable.ParallaxView_speed, Boom.getStyleableId(context, "ParallaxView_speed"));
    }

    @Test
    public void unknownNamesFindNothing() {
        assertThrows(Resources.NotFoundException.class, () -> Boom.getStringById(context, "zimba_missing"));
        assertFalse(Boom.isResourceExists(context, 0));
        // The name of a single attribute, rather than of a declare-styleable, yields null.
        assertNull(Boom.getResourceDeclareStyleableIntArray(context, context.getPackageName(), "ParallaxView_speed"));
        // A Boom built from a bare Context, without bind, has no view to search, so the lookup
        // throws.
        assertThrows(NullPointerException.class, () -> new Boom(context).findViewById("zimba_title"));
    }
}
