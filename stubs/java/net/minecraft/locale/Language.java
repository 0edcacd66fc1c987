// Stand-in for Minecraft's Language: en_us translations merged from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Language {
    private static final Logger LOG = LoggerFactory.getLogger(Language.class);
    private static Language instance;

    private final Map<String, String> entries = new HashMap<>();

    private Language() {
    }

    /** The shared language, loaded from the classpath on first use. */
    public static synchronized Language getInstance() {
        // Built once on first call and then kept. Minecraft's Language starts with the vanilla
        // en_us table and can be replaced through inject, but this stub has no way to replace the
        // instance.
        if (instance == null) {
            Language language = new Language();
            language.load();
            instance = language;
        }
        return instance;
    }

    /** The translation of the key, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    private void load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        Set<String> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = loader.getResources("assets");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (roots.add(url.toString())) {
                    loadRoot(url);
                }
            }
        } catch (IOException e) {
            LOG.warn("Could not list language files", e);
        }
        LOG.debug("Loaded {} translations", entries.size());
    }

    private void loadRoot(URL url) {
        try {
            if ("file".equals(url.getProtocol())) {
                try (Stream<Path> namespaces = Files.list(Path.of(url.toURI()))) {
                    for (Path ns : namespaces.sorted().toList()) {
                        Path file = ns.resolve("lang/en_us.json");
                        if (Files.isRegularFile(file)) {
                            try (InputStream in = Files.newInputStream(file)) {
                                read(in);
                            }
                        }
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) url.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    for (JarEntry entry : jar.stream().toList()) {
                        if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                read(in);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.warn("Could not read language files under {}", url, e);
        }
    }

    private void read(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    entries.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }
}
