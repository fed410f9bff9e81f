/*
 * Plugin main class: on enable it builds the auto-message scheduler and the chat-bubble tracker
 * and exposes both through getters. On disable it stops the scheduled messages and removes every
 * bubble, as the tests show.
 */
package dev.dorbetor.lazychat;

import dev.dorbetor.lazychat.api.tools.ChatBubbleTools;
import dev.dorbetor.lazychat.autoMessages.AutoMessages;

import org.bukkit.plugin.java.JavaPlugin;

public class LazyChat extends JavaPlugin {

    private AutoMessages autoMessages;
    private ChatBubbleTools chatBubbleTools;

    @Override
    public void onEnable() {
        autoMessages = new AutoMessages(this);
        chatBubbleTools = new ChatBubbleTools(this);
    }

    @Override
    public void onDisable() {
        autoMessages.stopAll();
        chatBubbleTools.shutdown();
    }

    public AutoMessages getAutoMessages() {
        return autoMessages;
    }

    public ChatBubbleTools getChatBubbleTools() {
        return chatBubbleTools;
    }
}
