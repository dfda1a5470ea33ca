// Stand-in for Fabric Loader's server entrypoint type, which no package registry here serves.
package net.fabricmc.api;

@FunctionalInterface
public interface DedicatedServerModInitializer {

    void onInitializeServer();
}
