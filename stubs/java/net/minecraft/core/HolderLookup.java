// Stand-in for Minecraft's HolderLookup: access to the registries while (de)serialising.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
