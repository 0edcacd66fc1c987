// Stand-in for Minecraft's GameConfig: how the game was started (game directory, player, installed mods).
package net.minecraft.client.main;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.world.level.GameType;

public record GameConfig(Path gameDir, String playerName, boolean op, GameType gameMode, Set<String> mods) {
}
