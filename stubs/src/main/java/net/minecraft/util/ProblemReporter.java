// Stand-in for the host (Minecraft): net.minecraft.util.ProblemReporter, where loading reports problems (none are kept).
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
