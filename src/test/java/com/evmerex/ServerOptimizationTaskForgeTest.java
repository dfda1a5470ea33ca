package com.evmerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.evmerex.ServerOptimizationTaskForge.OptimizationLevel;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ServerOptimizationTaskForgeTest {

    @Test
    void currentLevelFollowsHeapUse() {
        new SmartOptimizerFabric();
        ServerOptimizationTaskForge task = SmartOptimizerFabric.getOptimizationTask();
        System.gc();
        assertEquals(OptimizationLevel.HEALTHY, task.getCurrentLevel());

        // Arrays are held up to 82% of the tests' 64 MB heap, past the 80% moderate threshold but
        // short of running out; 100 KB arrays fill G1's 1 MB regions with little waste.
        List<byte[]> held = new ArrayList<>();
        long arrays = Runtime.getRuntime().maxMemory() * 82 / 100 / 100_000;
        for (int i = 0; i < arrays && task.getCurrentLevel() == OptimizationLevel.HEALTHY; i++) {
            held.add(new byte[100_000]);
        }
        assertNotEquals(OptimizationLevel.HEALTHY, task.getCurrentLevel());

        held.clear();
        System.gc();
        assertEquals(OptimizationLevel.HEALTHY, task.getCurrentLevel());
    }
}
