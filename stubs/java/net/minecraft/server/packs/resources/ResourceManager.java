// Stand-in for Minecraft's ResourceManager: the data of every pack, the mods' own (on the classpath)
// first, then the world's datapacks/<pack>/ folders; a later pack's file replaces an earlier one's.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * This is a concrete class over folder and jar roots, while the game's ResourceManager is an
 * interface over loaded packs.
 */
public class ResourceManager {
    private final List<Path> packRoots;

    public ResourceManager(List<Path> packRoots) {
        this.packRoots = List.copyOf(packRoots);
    }

    /** Pack roots holding a data/ folder: every classpath entry that has one, then each world datapack. */
    public static ResourceManager forWorld(Path worldDir) {
        List<Path> roots = new ArrayList<>();
        try {
            // Every classpath entry with a data folder becomes a pack root, rather than each mod
            // being loaded as its own pack.
            for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources("data"))) {
                roots.add(root(url.toURI()).getParent());
            }
            Path packs = worldDir.resolve("datapacks");
            if (Files.isDirectory(packs)) {
                try (Stream<Path> list = Files.list(packs)) {
                    list.filter(p -> Files.isDirectory(p.resolve("data"))).sorted().forEach(roots::add);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new ResourceManager(roots);
    }

    private static Path root(URI uri) throws IOException {
        if (!"jar".equals(uri.getScheme())) return Path.of(uri);
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
        }
        return fs.provider().getPath(uri);
    }

    /** Files under data/<ns>/<directory>/, keyed ns:<directory>/<path>, the last pack winning. */
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        listResourceStacks(directory, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    /** Like listResources, but every pack's copy of each file, in pack order (tags merge them). */
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new LinkedHashMap<>();
        for (Path root : packRoots) {
            Path data = root.resolve("data");
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.sorted().toList()) {
                    Path dir = ns.resolve(directory);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                            String rel = ns.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryParse(ns.getFileName().toString().replace("/", "") + ":" + rel);
                            if (id != null && filter.test(id)) {
                                out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(root.toString(), file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
