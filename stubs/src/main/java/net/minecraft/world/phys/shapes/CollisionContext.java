// Stand-in for the host (Minecraft): net.minecraft.world.phys.shapes.CollisionContext, who asks for a shape (kept, but no shape depends on it).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = new EntityCollisionContext(null);

    static CollisionContext empty() {
        return EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity);
    }

    /** The entity asking, or null. */
    record EntityCollisionContext(Entity entity) implements CollisionContext {
    }
}
