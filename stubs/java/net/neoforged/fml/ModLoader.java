// Stand-in for FML's ModLoader: finds each mod through META-INF/neoforge.mods.toml on the classpath, constructs
// its @Mod classes for this side with the arguments they take, registers its @EventBusSubscriber classes, loads
// its configs from config/, then fires the mod-bus registration events.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOG = LoggerFactory.getLogger(ModLoader.class);

    private ModLoader() {}

    /**
     * Loads the mods of every mods.toml on the classpath plus the installed outside mods (whose stand-ins ship as
     * plain @Mod classes beside the host).
     */
    public static void load(Set<String> installedMods, Dist dist) {
        Map<String, Path> roots = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Path root = root(url.toURI()).getParent().getParent();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (Config mod : new TomlParser().parse(reader).<List<Config>>get("mods")) {
                        roots.put(mod.get("modId"), root);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Set<String> loaded = new LinkedHashSet<>(installedMods);
        loaded.addAll(roots.keySet());
        loaded.add("minecraft");
        loaded.add("neoforge");
        ModList.setLoadedMods(loaded);
        LOG.info("Loading mods {} (outside mods: {})", roots.keySet(), installedMods);

        List<Class<?>> classes = new ArrayList<>();
        for (Path root : new LinkedHashSet<>(roots.values())) classes.addAll(scan(root));
        List<ModContainer> containers = new ArrayList<>();
        List<String> order = new ArrayList<>(installedMods);
        order.addAll(roots.keySet());
        for (String modId : order) {
            ModContainer container = new ModContainer(modId, BusBuilder.builder().build());
            containers.add(container);
            ModList.get().addContainer(container);
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(dist)) construct(type, container, dist);
            }
            for (Class<?> type : classes) {
                EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
                // An empty modid matches no mod here, so such a subscriber is never registered;
                // FML takes the mod of the file that holds the class.
                if (sub != null && sub.modid().equals(modId) && Arrays.asList(sub.value()).contains(dist)) {
                    (sub.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS).register(type);
                }
            }
        }
        for (ModContainer container : containers) {
            // Every config type is read from config/ at startup, server configs too, which FML
            // keeps per world and loads when a server starts.
            for (ModConfig config : container.getConfigs()) config.spec().load(FMLPaths.CONFIGDIR.get().resolve(config.fileName()));
        }
        // Each mod gets all its registration events before the next mod gets any; FML posts each
        // registry to every mod before moving to the next registry.
        for (ModContainer container : containers) {
            IEventBus bus = container.getEventBus();
            // Only this fixed set of registries gets a RegisterEvent, whereas FML fires one for
            // every registry.
            bus.post(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
            bus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
            bus.post(new RegisterEvent(Registries.FLUID, BuiltInRegistries.FLUID));
            bus.post(new RegisterEvent(Registries.DATA_COMPONENT_TYPE, BuiltInRegistries.DATA_COMPONENT_TYPE));
            bus.post(new RegisterEvent(Registries.RECIPE_TYPE, BuiltInRegistries.RECIPE_TYPE));
            bus.post(new RegisterEvent(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, NeoForgeRegistries.ATTACHMENT_TYPES));
            bus.post(new RegisterPayloadHandlersEvent());
        }
    }

    private static void construct(Class<?> type, ModContainer container, Dist dist) {
        try {
            // This takes the first public constructor and passes null for any other parameter
            // type, whereas FML requires exactly one public constructor and rejects unsupported
            // parameters.
            Constructor<?> ctor = type.getConstructors()[0];
            Object[] args = Arrays.stream(ctor.getParameterTypes()).map(p -> p == IEventBus.class ? container.getEventBus()
                    : p == ModContainer.class ? container : p == Dist.class ? dist : null).toArray();
            ctor.newInstance(args);
            LOG.info("Constructed {} for {}", type.getName(), container.getModId());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod class " + type.getName(), e);
        }
    }

    private static Path root(URI uri) throws IOException {
        if (!"jar".equals(uri.getScheme())) return Path.of(uri);
        try {
            FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException ignored) {
            // already open
        }
        return Path.of(uri);
    }

    /** Every class of a mod file, loaded without initialising it, to read its annotations. */
    private static List<Class<?>> scan(Path root) {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                name = name.substring(0, name.length() - ".class".length());
                if (name.endsWith("module-info") || name.endsWith("package-info")) continue;
                try {
                    out.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    LOG.debug("Skipping {}: {}", name, e.toString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
