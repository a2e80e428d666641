// Stand-in for the host (Minecraft): net.minecraft.world.phys.shapes.CollisionContext, who asks for a shape (no shape here depends on it).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext empty() {
        return EMPTY;
    }

    /** The same as empty(): no shape here depends on the entity asking. */
    static CollisionContext of(Entity entity) {
        return EMPTY;
    }
}
