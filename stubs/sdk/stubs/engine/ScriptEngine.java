package stubs.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game engine that runs the game's scripts (a host, not rebuilt here): it takes
 * the scripts that Java hands it and keeps them, where a run playing the scripts' part reads them.
 */
public final class ScriptEngine {
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    private ScriptEngine() {
    }

    public static void evalString(String script) {
        evaluated.add(script);
        System.out.println("[engine] " + script);
    }
}
