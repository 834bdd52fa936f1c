// Stand-in for Flutter's Android embedding (not served by any registry here): only what this app calls.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * An activity that shows a Flutter engine. As in the embedding, onCreate asks provideFlutterEngine
 * for an engine, makes a new one when that gives null, then hands it to configureFlutterEngine.
 */
public class FlutterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngine flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
        }
        configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /**
     * Empty in this stub. Flutter's own FlutterActivity registers the app's generated plugins here
     * by default.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
