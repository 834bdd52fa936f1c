// Stand-in for Flutter's Android embedding (not served by any registry here): only what this app calls.
package io.flutter.app;

import android.app.Application;

/**
 * The application class that Flutter apps extend. Here it adds nothing to Application.
 */
public class FlutterApplication extends Application {
}
