/*
 * Static probes that use reflection to learn whether the running server API offers text display
 * entities, a player protocol-version method and Paper's dialog API, so callers can turn features
 * off instead of failing at link time. Each nested class is a non-instantiable holder, and results
 * are not cached, so every call repeats the lookup.
 */
package dev.dorbetor.lazychat.api.tools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.entity.Player;

public class FeatureChecker {

    private FeatureChecker() {}

    public static class Bubble {

        private Bubble() {}

        public static boolean isSupported() {
            try {
                // Passing false loads the class without initializing it; only its presence
                // matters.
                Class.forName("org.bukkit.entity.TextDisplay", false, FeatureChecker.class.getClassLoader());
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }

    public static class Protocol {

        private Protocol() {}

        public static boolean isSupported() {
            try {
                // Succeeds only if the Player interface itself exposes the method publicly.
                Player.class.getMethod("getProtocolVersion");
                return true;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    }

    public static class Dialogs {
        private Dialogs() {}

        public static boolean isSupported() {
            try {
                Class.forName("io.papermc.paper.dialog.Dialog", false, FeatureChecker.class.getClassLoader());
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }

        public static boolean isSupportedByPlayer(Player player) {
            // Without the API method the per-player answer is always false.
            if (Protocol.isSupported()) {
                try {
                    // Looked up on the runtime class and invoked reflectively, so this compiles
                    // against APIs lacking the method.
                    Method method = player.getClass().getMethod("getProtocolVersion");
                    int protocolVer = (int) method.invoke(player);
                    // Versions below 772 report no dialog support.
                    return protocolVer >= 772;
                } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                    // Reflection failures are rethrown unchecked rather than read as unsupported.
                    throw new RuntimeException(e);
                }
            }
            return false;
        }
    }
}
