// Stand-in for Brigadier, written for building and testing this plug-in.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
