/*
 * Reads key=value settings into an OptimizerConfig one key at a time, and falls back to
 * OptimizerConfig's defaults for any key that is absent or does not parse. Each load builds a
 * fresh object and assigns it in one step, so getConfig returns either the old settings or the new
 * ones, never a mix. While reading, every value in use is also copied into a second Properties.
 * When no file existed before the load, that copy is written out as the new file.
 */
package com.evmerex.fabric.config;

import com.evmerex.core.OptimizerConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the settings from config/smartoptimizer.properties under the server's working folder,
 * where a Fabric server keeps mod configs.
 */
public final class FabricConfigManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("SmartOptimizer");

    private static final Path CONFIG_FILE = Path.of("config", "smartoptimizer.properties");

    /**
     * Until the first load this holds the defaults. Later loads replace it whole and never change
     * it in place.
     */
    private volatile OptimizerConfig config = new OptimizerConfig();

    public OptimizerConfig getConfig() {
        return config;
    }

    /** A missing file is written with the defaults, so an admin has one to edit. */
    public void load() {
        boolean exists = Files.exists(CONFIG_FILE);
        // With no file to read, every setting takes its default without a warning.
        Properties file = null;
        if (exists) {
            try (Reader in = Files.newBufferedReader(CONFIG_FILE, StandardCharsets.UTF_8)) {
                file = new Properties();
                file.load(in);
            } catch (IOException e) {
                LOGGER.error("Could not read config {}; using defaults", CONFIG_FILE, e);
                // Anything already read is dropped, so a read error gives all defaults rather than
                // a mix of file values and defaults.
                file = null;
            }
        }
        OptimizerConfig defaults = new OptimizerConfig();
        Properties resolved = new Properties();
        // Accepts true or false in any letter case. Anything else throws IllegalArgumentException,
        // including the empty string that a missing key gives, so read keeps the default and logs
        // a warning. Boolean.valueOf would instead turn any other text into false without an
        // error.
        Function<String, Boolean> strictBoolean = v -> switch (v.toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            default -> throw new IllegalArgumentException(v);
        };
        config = new OptimizerConfig(
                read(file, resolved, "ramThresholdModerate", defaults.getRamThresholdModerate(), Double::valueOf),
                read(file, resolved, "ramThresholdCritical", defaults.getRamThresholdCritical(), Double::valueOf),
                read(file, resolved, "tpsThresholdModerate", defaults.getTpsThresholdModerate(), Double::valueOf),
                read(file, resolved, "tpsThresholdCritical", defaults.getTpsThresholdCritical(), Double::valueOf),
                read(file, resolved, "minViewDistance", defaults.getMinViewDistance(), Integer::valueOf),
                read(file, resolved, "maxViewDistance", defaults.getMaxViewDistance(), Integer::valueOf),
                read(file, resolved, "minSimulationDistance", defaults.getMinSimulationDistance(), Integer::valueOf),
                read(file, resolved, "maxSimulationDistance", defaults.getMaxSimulationDistance(), Integer::valueOf),
                read(file, resolved, "checkIntervalTicks", defaults.getCheckIntervalTicks(), Integer::valueOf),
                read(file, resolved, "chunkUnloadDelayMinutes", defaults.getChunkUnloadDelayMinutes(), Integer::valueOf),
                read(file, resolved, "groundItemClearMinutes", defaults.getGroundItemClearMinutes(), Integer::valueOf),
                read(file, resolved, "debug", defaults.isDebug(), strictBoolean));
        // Uses the check made before reading, so a file that exists but cannot be read is left
        // untouched rather than replaced.
        if (!exists) {
            try {
                Files.createDirectories(CONFIG_FILE.getParent());
                try (Writer out = Files.newBufferedWriter(CONFIG_FILE, StandardCharsets.UTF_8)) {
                    // Properties.store adds a timestamp line and writes keys in hash order, not in
                    // constructor order.
                    resolved.store(out, "Smart Optimizer settings");
                }
            } catch (IOException e) {
                LOGGER.error("Could not write default config {}", CONFIG_FILE, e);
            }
        }
    }

    public void reload() {
        load();
    }

    /** A missing or unparsable value keeps its default, with a warning that names the key. */
    private static <T> T read(Properties file, Properties resolved, String key, T fallback,
                              Function<String, T> parse) {
        T value = fallback;
        if (file != null) {
            try {
                // A missing key reads as "", which parses as nothing.
                value = parse.apply(file.getProperty(key, "").trim());
            } catch (IllegalArgumentException e) {
                // Double.valueOf and Integer.valueOf throw NumberFormatException, a subclass of
                // IllegalArgumentException, so a value such as checkIntervalTicks=ten lands here
                // as well.
                LOGGER.warn("Config key {} is missing or not valid; keeping default {}", key, fallback);
            }
        }
        // Records the value actually used, parsed or default, so the written file shows the
        // effective settings; a parsed 70 is stored as 70.0.
        resolved.setProperty(key, String.valueOf(value));
        return value;
    }
}
