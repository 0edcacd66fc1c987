// Stand-in for Minecraft's PreparableReloadListener: something that re-reads its data on every data-pack load.
// (The game's asynchronous prepare/apply split is one synchronous call here.)
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
