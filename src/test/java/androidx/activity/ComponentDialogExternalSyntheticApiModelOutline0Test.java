/*
 * Calls each static helper of ComponentDialogExternalSyntheticApiModelOutline0 once under
 * Robolectric and checks its effect. The setters write the given value into the object passed, and
 * the factories return a built object. The cast helpers return their argument unchanged, pass null
 * through, and throw ClassCastException for an object of another type.
 */
package androidx.activity;

import static androidx.activity.ComponentDialogExternalSyntheticApiModelOutline0.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentDialogExternalSyntheticApiModelOutline0Test {

    @Test
    public void eachHelperMakesItsPlatformCallAndCastsPassNullOnly() {
        Configuration configuration = new Configuration();
        // The setter changes the passed Configuration in place, so the field is read back to check
        // it.
        setConfigurationColorMode(configuration, Configuration.COLOR_MODE_HDR_YES);
        assertEquals(Configuration.COLOR_MODE_HDR_YES, configuration.colorMode);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);

        NotificationChannel channel = newNotificationChannel("id", "name", NotificationManager.IMPORTANCE_LOW);
        assertEquals("id", channel.getId());
        assertEquals("name", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        // For these two factories only a non-null result is checked.
        assertNotNull(newOutputConfiguration(new Size(640, 480), SurfaceTexture.class));
        assertNotNull(newUninitializedPropertyMapException());

        // The dialog is built on a set-up Activity as its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentDialog dialog = new ComponentDialog(activity);
        // The helper must return the very dispatcher object the dialog itself exposes.
        assertSame(dialog.getOnBackInvokedDispatcher(), getDialogOnBackInvokedDispatcher(dialog));

        OnBackInvokedCallback callback = () -> { };
        assertSame(callback, castToOnBackInvokedCallback(callback));
        assertNull(castToOnBackInvokedCallback(null));
        assertNull(castToExtensionCaptureCallback(null));
        assertNull(castToExtensionStateCallback(null));
        assertThrows(ClassCastException.class, () -> castToOnBackInvokedCallback("other"));
        // A lambda OnBackInvokedCallback is not of either extension callback type, so those casts
        // fail.
        assertThrows(ClassCastException.class, () -> castToExtensionCaptureCallback(callback));
        assertThrows(ClassCastException.class, () -> castToExtensionStateCallback(callback));
    }
}
