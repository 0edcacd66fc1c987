// Stand-in for NeoForge's ModConfigSpec: typed config entries with comments, ranges and validators, loaded from a TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import net.neoforged.fml.config.IConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private volatile boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : this.values) {
            value.spec = this;
        }
    }

    /**
     * Reads the file if it exists, replacing missing or invalid entries with their defaults and
     * writing the corrected file back; writes a fresh file of defaults if it does not exist.
     */
    @Override
    public synchronized void load(Path file) {
        try {
            CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
            boolean present = Files.exists(file);
            if (present) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    new TomlParser().parse(reader, config, ParsingMode.REPLACE);
                }
            }
            boolean changed = !present;
            for (ConfigValue<?> value : values) {
                changed |= value.read(config, present, file);
                if (value.comment != null) {
                    config.setComment(value.path, value.comment);
                }
            }
            if (changed) {
                if (file.getParent() != null) {
                    Files.createDirectories(file.getParent());
                }
                try (Writer writer = Files.newBufferedWriter(file)) {
                    new TomlWriter().write(config, writer);
                }
            }
            loaded = true;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load config " + file, e);
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> comment = List.of();

        /** Sets the comment lines of the next define. */
        public Builder comment(String... lines) {
            comment = List.of(lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(split(path), defaultValue, takeComment(null)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(split(path), defaultValue, takeComment(min + " ~ " + max), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(split(path), defaultValue, takeComment(min + " ~ " + max), min, max));
        }

        /** A list whose every element must pass the validator; the element supplier is not used here. */
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            Function<Object, List<? extends T>> reader = raw -> raw instanceof List<?> list
                    && list.stream().allMatch(elementValidator) ? (List<? extends T>) List.copyOf(list) : null;
            return add(new ConfigValue<>(split(path), List.copyOf(defaultValue), takeComment(null), reader));
        }

        /** A spec of the entries defined so far. */
        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private String takeComment(String range) {
            List<String> lines = new ArrayList<>(comment);
            if (range != null) {
                lines.add("Range: " + range);
            }
            comment = List.of();
            return lines.isEmpty() ? null : String.join("\n", lines);
        }

        private static List<String> split(String path) {
            return List.of(path.split("\\."));
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, T> reader;
        private ModConfigSpec spec;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.reader = reader;
        }

        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        public List<String> getPath() {
            return path;
        }

        /** Changes the value in memory only. */
        public void set(T value) {
            // NeoForge's set also stores the value in the loaded config so that a save writes it.
            // Here a later load replaces it with the file's value.
            this.value = Objects.requireNonNull(value);
        }

        /** Takes the value from the config, or puts the default there; true if the config changed. */
        private boolean read(CommentedConfig config, boolean warn, Path file) {
            Object raw = config.get(path);
            T parsed = raw == null ? null : reader.apply(raw);
            if (parsed != null) {
                value = parsed;
                return false;
            }
            // Missing or invalid entries log a warning only when the file existed. A fresh file is
            // filled with defaults silently.
            if (warn) {
                LOGGER.warn("Config {}: {} {}, using default {}", file, String.join(".", path),
                        raw == null ? "is missing" : "has invalid value " + raw, defaultValue);
            }
            value = defaultValue;
            config.set(path, defaultValue);
            return true;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max
                    ? ((Number) raw).intValue() : null);
        }
    }

    /** Accepts a TOML integer as well as a float. */
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment, raw -> raw instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }
}
