// Stand-in for the host (Fabric Loader): net.fabricmc.api.ClientModInitializer, the "client" entry point of a mod.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
