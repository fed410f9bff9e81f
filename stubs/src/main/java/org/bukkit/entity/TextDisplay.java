// Stand-in for the Paper API: a display entity showing a text component.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;

public interface TextDisplay extends Display {

    Component text();

    void text(Component text);

    void setLineWidth(int width);

    void setBackgroundColor(Color color);
}
