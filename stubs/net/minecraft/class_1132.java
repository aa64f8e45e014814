// Stand-in for the game's integrated server.
package net.minecraft;

public class class_1132 extends net.minecraft.server.MinecraftServer {
    public class_1132(java.nio.file.Path worldDir) { super(worldDir); }
}
