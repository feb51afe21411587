/*
 * Holds one fixed generation number; instances compare by identity, not by number.
 */
package config;

public final class GenerationConfig {
    public final int generation;

    public GenerationConfig(int generation) {
        this.generation = generation;
    }
}
