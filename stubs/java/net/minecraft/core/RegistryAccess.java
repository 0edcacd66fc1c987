// Stand-in for Minecraft's RegistryAccess: the live registries, as handed to codecs and recipes.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
