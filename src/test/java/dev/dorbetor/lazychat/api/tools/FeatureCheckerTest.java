/*
 * Checks that FeatureChecker's probes find the bubble, protocol and dialog API on this classpath,
 * and that dialogs count as supported only for a player on protocol 772, not 771.
 */
package dev.dorbetor.lazychat.api.tools;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;

class FeatureCheckerTest {

    @Test
    void probesFindTheApiAndDialogsNeedProtocol772() {
        StandInServer server = StandInServer.get();
        assertTrue(FeatureChecker.Bubble.isSupported());
        assertTrue(FeatureChecker.Protocol.isSupported());
        assertTrue(FeatureChecker.Dialogs.isSupported());
        assertTrue(FeatureChecker.Dialogs.isSupportedByPlayer(server.join("Current", 772)));
        assertFalse(FeatureChecker.Dialogs.isSupportedByPlayer(server.join("Older", 771)));
    }
}
