package com.lanvitor.ccn;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.GameConfig;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * Boots the game with the mod through the stand-in host's own start (Minecraft.boot, as the launcher does) and
 * drives it as the player would, with the launcher's input lines. The host boots once per JVM and Surefire forks
 * one JVM per test class, so each test class gets a fresh game.
 */
public final class TestGame {
    private TestGame() {}

    /** Boots in a new temporary game directory and logs the player in. */
    public static Minecraft start(boolean op, GameType mode, String... mods) {
        return start(dir -> {}, op, mode, mods);
    }

    /**
     * Like start, with a step between the mods' loading and the world's start, given the game directory: it may
     * write config files or world datapacks (saves/world/datapacks/...) and register items, as mods do.
     */
    public static Minecraft start(Consumer<Path> beforeWorld, boolean op, GameType mode, String... mods) {
        try {
            Path dir = Files.createTempDirectory("ccn-game");
            Minecraft mc = Minecraft.boot(new GameConfig(dir, "Tester", op, mode, Set.of(mods)));
            mc.gui.setOutput(line -> {});
            beforeWorld.accept(dir);
            mc.startIntegratedServer();
            mc.runTicks(5);
            return mc;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Does each input line as the player, lets the game run as the launcher would, and returns what was shown. */
    public static List<String> play(Minecraft mc, String... lines) {
        int before = mc.gui.lines().size();
        for (String line : lines) mc.runTicks(Main.handle(mc, line) + 1);
        List<String> shown = mc.gui.lines();
        return shown.subList(before, shown.size());
    }

    /** Saves, stops and starts the world again, with the player logged back in. */
    public static void restart(Minecraft mc) {
        mc.disconnect();
        mc.startIntegratedServer();
        mc.runTicks(5);
    }

    /** Writes a file (a config sheet, a datapack file), creating its folders. */
    public static void write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Calls a mixin's static handler as its injected code would (the host applies no mixins): with the target
     * method's arguments and then its callback info.
     */
    public static void callHandler(Class<?> mixin, String handler, Object... args) {
        Method method = Arrays.stream(mixin.getDeclaredMethods()).filter(m -> m.getName().equals(handler))
                .findFirst().orElseThrow();
        method.setAccessible(true);
        try {
            method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MinecraftServer server(Minecraft mc) { return mc.getSingleplayerServer(); }

    public static ServerPlayer player(Minecraft mc) {
        return server(mc).getPlayerList().getPlayer(mc.player.getUUID());
    }
}
