// Stand-in for Minecraft's MinecraftServer: the integrated server. It loads the data packs (tags, recipes and
// every reload listener), registers commands, keeps the overworld's saved data in <world>/data, and runs
// queued tasks and ServerTickEvents on each tick.
package net.minecraft.server;

import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements Executor {
    private static final Logger LOG = LoggerFactory.getLogger(MinecraftServer.class);

    private final Path worldDir;
    /**
     * The registry access is always the empty one here, unlike the game's server, which carries
     * every loaded registry.
     */
    private final RegistryAccess registryAccess = RegistryAccess.EMPTY;
    private final PlayerList playerList = new PlayerList(this);
    private final RecipeManager recipeManager = new RecipeManager();
    private final ServerLevel overworld;
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean running;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // This server has one level, the overworld, built only from the data folder; the game's
        // server creates a level for each dimension.
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldDir.resolve("data"), registryAccess));
    }

    /** Loads the data packs, registers commands and fires ServerStartedEvent. */
    public void startServer() {
        ServerLifecycleHooks.setCurrentServer(this);
        LOG.info("Starting integrated server in {}", worldDir);
        loadData();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), CommandBuildContext.INSTANCE));
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    private void loadData() {
        ResourceManager manager = ResourceManager.forWorld(worldDir);
        TagLoader.loadItemTags(manager);
        recipeManager.apply(SimpleJsonResourceReloadListener.scan(manager, "recipe", new Gson()));
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(registryAccess));
        for (PreparableReloadListener listener : event.getListeners()) listener.reload(manager);
    }

    /** /reload: re-reads every data pack, then syncs the data packs to every player. */
    public void reloadResources() {
        loadData();
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
    }

    public void tickServer() {
        // A tick here runs queued tasks, the tick events and menu syncing; no level, entity or
        // chunk is ticked as in the game.
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        runAllTasks();
        playerList.getPlayers().forEach(p -> p.containerMenu.broadcastChanges());
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Queues the task for the server's main thread. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /**
     * Only the overworld's saved data is written; the game's save also writes players, chunks and
     * every level.
     */
    public void saveEverything() { overworld.getDataStorage().save(); }

    public void stopServer() {
        if (!running) return;
        LOG.info("Stopping server");
        running = false;
        for (var player : java.util.List.copyOf(playerList.getPlayers())) playerList.remove(player);
        saveEverything();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** /stop: the server stops at the end of this tick. */
    public void halt() { execute(this::stopServer); }

    public boolean isRunning() { return running; }

    public ServerLevel overworld() { return overworld; }

    public PlayerList getPlayerList() { return playerList; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public Commands getCommands() { return commands; }

    public Path getWorldPath() { return worldDir; }

    /** Operators have level 4, everyone else 0. */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    public CommandSourceStack createCommandSourceStack() { return CommandSourceStack.console(this); }
}
