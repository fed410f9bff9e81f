// Stand-in for the Bukkit API: an RGB colour.
package org.bukkit;

public final class Color {

    public static final Color BLACK = new Color(0x000000);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }
}
