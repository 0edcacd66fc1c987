// Stand-in for NeoForge's ConfigurationScreen: the generated screen listing a mod's config files.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    /** The config files this screen offers to edit. */
    public java.util.List<String> files() {
        return mod.getConfigs().stream().map(ModConfig::fileName).toList();
    }

    public Screen parent() { return parent; }
}
