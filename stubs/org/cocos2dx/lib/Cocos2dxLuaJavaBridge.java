/* Stand-in for the cocos2d-x Lua bridge: there is no Lua state here. It keeps each function id's
 * reference count (one reference held from the start, gone at zero) and the strings that each id
 * received while it was held, so the example and the tests read what Lua got. */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    private static final Map<Integer, Integer> references = new HashMap<>();
    private static final Map<Integer, List<String>> received = new HashMap<>();

    public static synchronized int callLuaFunctionWithString(int functionId, String value) {
        if (references.getOrDefault(functionId, 1) <= 0) {
            return -1;
        }
        received.computeIfAbsent(functionId, id -> new ArrayList<>()).add(value);
        return 0;
    }

    public static synchronized int retainLuaFunction(int functionId) {
        return count(functionId, 1);
    }

    public static synchronized int releaseLuaFunction(int functionId) {
        return count(functionId, -1);
    }

    private static int count(int functionId, int change) {
        int count = references.getOrDefault(functionId, 1) + change;
        references.put(functionId, count);
        return count;
    }

    /** What Lua's function received so far, oldest first. */
    public static synchronized List<String> received(int functionId) {
        return new ArrayList<>(received.getOrDefault(functionId, new ArrayList<>()));
    }

    /** Whether Lua still holds the function. */
    public static synchronized boolean isHeld(int functionId) {
        return references.getOrDefault(functionId, 1) > 0;
    }
}
