/*
 * Wraps single calls to platform types in static methods with no shared state, so callers can use
 * them in any order. Each method makes one call and returns its result unchanged.
 */
package androidx.activity

import android.app.NotificationChannel
import android.content.res.Configuration
import android.hardware.camera2.CameraExtensionSession
import android.hardware.camera2.params.OutputConfiguration
import android.util.Size
import android.view.WindowManager
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

/**
 * Holds calls to platform APIs of newer Android versions, kept apart from their callers.
 */
object ComponentDialogExternalSyntheticApiModelOutline0 {
    /**
     * JvmStatic lets Java callers call these as plain static methods, without going through the
     * object's instance.
     */
    @JvmStatic
    fun castToOnBackInvokedCallback(obj: Any?): OnBackInvokedCallback? {
        // A null argument comes back as null. A non-null value of another type throws
        // ClassCastException rather than returning null.
        return obj as OnBackInvokedCallback?
    }

    @JvmStatic
    fun getDialogOnBackInvokedDispatcher(componentDialog: ComponentDialog): OnBackInvokedDispatcher? {
        return componentDialog.onBackInvokedDispatcher
    }

    @JvmStatic
    fun setConfigurationColorMode(configuration: Configuration, colorMode: Int) {
        // Changes the given Configuration in place and returns nothing.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun setLayoutInDisplayCutoutMode(layoutParams: WindowManager.LayoutParams, mode: Int) {
        layoutParams.layoutInDisplayCutoutMode = mode
    }

    @JvmStatic
    fun newNotificationChannel(id: String?, name: CharSequence?, importance: Int): NotificationChannel? {
        // The return type is nullable, but a constructor call never yields null.
        return NotificationChannel(id, name, importance)
    }

    @JvmStatic
    fun castToExtensionCaptureCallback(obj: Any?): CameraExtensionSession.ExtensionCaptureCallback? {
        // Follows the same cast rule as castToOnBackInvokedCallback.
        return obj as CameraExtensionSession.ExtensionCaptureCallback?
    }

    @JvmStatic
    fun castToExtensionStateCallback(obj: Any?): CameraExtensionSession.StateCallback? {
        return obj as CameraExtensionSession.StateCallback?
    }

    @JvmStatic
    fun newOutputConfiguration(size: Size?, cls: Class<*>?): OutputConfiguration? {
        // Passes both arguments to the constructor unchecked.
        return OutputConfiguration(size, cls)
    }

    @JvmStatic
    fun newUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException? {
        return InspectionCompanion.UninitializedPropertyMapException()
    }
}
