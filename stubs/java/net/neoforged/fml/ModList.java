// Stand-in for FML's ModList: which mods are loaded (null before the loader has run).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public final class ModList {
    private static ModList instance;
    private final Set<String> mods;
    private final List<ModContainer> containers = new ArrayList<>();

    private ModList(Set<String> mods) { this.mods = Set.copyOf(mods); }

    public static ModList get() { return instance; }

    public static void setLoadedMods(Set<String> mods) { instance = new ModList(mods); }

    public boolean isLoaded(String modId) { return mods.contains(modId); }

    void addContainer(ModContainer container) { containers.add(container); }

    /**
     * Loaded ids that never got a container, such as minecraft, give empty here, unlike FML.
     */
    public Optional<ModContainer> getModContainerById(String modId) {
        return containers.stream().filter(c -> c.getModId().equals(modId)).findFirst();
    }
}
