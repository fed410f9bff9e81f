/*
 * Config entry: MiniMessage text, repeat interval in seconds, enabled flag.
 */
package dev.dorbetor.lazychat.autoMessages;

public record AutoMessage(String message, double inSeconds, boolean enabled) {
}
