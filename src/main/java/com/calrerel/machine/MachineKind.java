package com.calrerel.machine;

/**
 * The machines, and the shape each one gives the shared block entity: how many
 * input and output slots, how much energy it stores and takes in, and whether
 * it generates instead of processing.
 */
public enum MachineKind {
    /**
     * The arguments are id, inputs, outputs, capacity, maxInput and generator.
     */
    ELECTROLYZER("electrolyzer", 2, 2, 20_000, 200, false),
    ARC_FURNACE("arc_furnace", 2, 2, 20_000, 300, false),
    CASIMIR_CAVITY("casimir_cavity", 1, 1, 100_000, 1_000, false),
    /** Burns fuel from its single slot to make energy instead of processing. */
    COMBUSTION_GENERATOR("combustion_generator", 1, 0, 4_000, 0, true);

    public final String id;
    public final int inputs;
    public final int outputs;
    /** Internal energy buffer size. */
    public final int capacity;
    /** Most energy pulled from the network per tick. */
    public final int maxInput;
    /** Generators burn instead of processing, and need no recipe at all. */
    public final boolean generator;

    MachineKind(String id, int inputs, int outputs, int capacity, int maxInput,
            boolean generator) {
        this.id = id;
        this.inputs = inputs;
        this.outputs = outputs;
        this.capacity = capacity;
        this.maxInput = maxInput;
        this.generator = generator;
    }

    public int slots() {
        // Inputs come first, then outputs. For example, the electrolyzer uses 0–1 for inputs and
        // 2–3 for outputs.
        return inputs + outputs;
    }
}
