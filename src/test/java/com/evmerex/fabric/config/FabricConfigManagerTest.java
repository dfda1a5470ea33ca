/*
 * Deletes the properties file and checks that load writes it with the defaults. It then edits the
 * file and checks that reload applies a valid number and a boolean, while a bad number and a
 * missing key keep their defaults.
 */
package com.evmerex.fabric.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmerex.core.OptimizerConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class FabricConfigManagerTest {

    private static final Path FILE = Path.of("config", "smartoptimizer.properties");

    @Test
    void loadWritesDefaultsAndReloadReadsEdits() throws IOException {
        // With no file present, load writes the defaults it used.
        Files.deleteIfExists(FILE);
        FabricConfigManager manager = new FabricConfigManager();
        manager.load();
        String written = Files.readString(FILE);
        assertTrue(written.contains("ramThresholdModerate=80.0") && written.contains("debug=false"));

        // Written as 70 without a decimal point; Double.valueOf reads it as 70.0.
        Files.writeString(FILE, "ramThresholdModerate=70\ncheckIntervalTicks=ten\ndebug=true\n");
        manager.reload();
        OptimizerConfig config = manager.getConfig();
        assertEquals(70.0, config.getRamThresholdModerate());
        assertTrue(config.isDebug());
        // An unparsable value and a missing key both keep their defaults.
        assertEquals(200, config.getCheckIntervalTicks());
        assertEquals(15.0, config.getTpsThresholdCritical());
    }
}
