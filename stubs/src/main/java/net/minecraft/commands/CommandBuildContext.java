// Stand-in for the host (Minecraft): net.minecraft.commands.CommandBuildContext, what argument types may look up while the tree is built (the stand-in's read the built-in registries).
package net.minecraft.commands;

public interface CommandBuildContext {
}
