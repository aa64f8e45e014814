// Stand-in for the game's ServerCommandSource: prints to the console.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public record class_2168(MinecraftServer method_9211) {
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { System.out.println(feedback.get()); }
    public void method_9213(class_2561 message) { System.out.println("[error] " + message); }
}
