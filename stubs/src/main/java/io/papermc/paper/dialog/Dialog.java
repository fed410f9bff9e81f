// Stand-in for Paper's dialog API type; present, as on a current server, for the feature probe.
package io.papermc.paper.dialog;

public interface Dialog {
}
