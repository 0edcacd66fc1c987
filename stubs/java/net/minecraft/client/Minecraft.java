// Stand-in for Minecraft's Minecraft (the client) with its integrated server: one local player, both sides
// ticked by the same thread, each running its own queued tasks on its own tick.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.GameConfig;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public final Gui gui = new Gui();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private final GameConfig config;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private MinecraftServer singleplayerServer;
    private boolean running = true;

    private Minecraft(GameConfig config) { this.config = config; }

    public static Minecraft getInstance() { return instance; }

    /** Boots the game once per JVM: registries, then the mods as the loader finds them. */
    public static synchronized Minecraft boot(GameConfig config) {
        if (instance != null) return instance;
        FMLPaths.loadAbsolutePaths(config.gameDir());
        Bootstrap.bootStrap();
        instance = new Minecraft(config);
        ModLoader.load(config.mods(), Dist.CLIENT);
        return instance;
    }

    /** Starts the integrated server on the world folder and logs the local player in. */
    public void startIntegratedServer() {
        singleplayerServer = new MinecraftServer(config.gameDir().resolve("saves").resolve("world"));
        singleplayerServer.startServer();
        String name = config.playerName();
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ClientPacketListener connection = new ClientPacketListener(this);
        level = new ClientLevel();
        gameMode = new MultiPlayerGameMode(this, config.gameMode());
        player = new LocalPlayer(profile, level, connection);
        if (config.op()) singleplayerServer.getPlayerList().op(profile);
        ServerPlayer serverPlayer = new ServerPlayer(singleplayerServer, profile, new ServerGamePacketListenerImpl(connection));
        serverPlayer.setGameMode(config.gameMode());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
        singleplayerServer.execute(() -> singleplayerServer.getPlayerList().placeNewPlayer(serverPlayer));
        running = true;
    }

    /** Logs out, saves and stops the integrated server. */
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        if (singleplayerServer != null) singleplayerServer.stopServer();
        singleplayerServer = null;
        player = null;
        level = null;
        screen = null;
        tasks.clear();
    }

    /** One server tick, then one client tick. */
    public void runTick() {
        if (singleplayerServer != null && singleplayerServer.isRunning()) singleplayerServer.tickServer();
        if (singleplayerServer != null && !singleplayerServer.isRunning()) stop();
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        runAllTasks();
    }

    public void runTicks(int count) {
        for (int i = 0; i < count; i++) runTick();
    }

    private void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Queues the task for the client's main thread. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public void setScreen(Screen newScreen) {
        if (screen != null) screen.onClose();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, 427, 240);
    }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public boolean isRunning() { return running; }

    /** Asks the game to close; the main loop then logs out and shuts down. */
    public void stop() { running = false; }

}
