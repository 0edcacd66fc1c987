// Stand-in for FML's IConfigSpec: a config spec the host loads from its file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the file when present (correcting invalid values), writes it with defaults when absent. */
    void load(Path file);

    boolean isLoaded();
}
