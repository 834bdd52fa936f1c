// Stand-in for Flutter's Android embedding (not served by any registry here): only what this app calls.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide engines by id, so an activity can run on an engine that was started before it.
 */
public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();
    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public void put(String engineId, FlutterEngine engine) {
        engines.put(engineId, engine);
    }

    public FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }
}
