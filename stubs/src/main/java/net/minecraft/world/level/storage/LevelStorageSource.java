// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.LevelStorageSource, where worlds are saved.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

public class LevelStorageSource {
    /** One open world's folder. */
    public static class LevelStorageAccess {
        private final Path levelDirectory;

        public LevelStorageAccess(Path levelDirectory) {
            this.levelDirectory = levelDirectory;
        }

        public Path levelDirectory() {
            return levelDirectory;
        }
    }
}
