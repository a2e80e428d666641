// Stand-in for the host (Brigadier): com.mojang.brigadier.Message, a text that command errors carry.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
