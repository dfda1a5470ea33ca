package com.evmerex.core;

/** How hard the engine optimizes, from no action to the strongest limits. */
public enum OptimizationLevel {
    HEALTHY,
    MODERATE,
    CRITICAL
}
