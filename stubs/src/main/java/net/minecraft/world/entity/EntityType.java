// Stand-in for the host (Minecraft): net.minecraft.world.entity.EntityType, a kind of entity with its factory and size.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(Builder<T> builder, ResourceKey<EntityType<?>> key) {
        this.factory = builder.factory;
        this.dimensions = builder.dimensions;
        this.fireImmune = builder.fireImmune;
        this.clientTrackingRange = builder.clientTrackingRange;
        this.key = key;
    }

    /** A new entity of this type in {@code level}, or null if the type can't be made that way. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public ResourceKey<EntityType<?>> key() {
        return key;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public String getDescriptionId() {
        Identifier id = key.identifier();
        return "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return key.identifier().toString();
    }

    /**
     * Makes an entity of a type. The type parameter is raw so that {@code Builder.of(X::new, ...)}
     * infers {@code X} even when X has several constructors (the mod writes it without type
     * witnesses); the constructor's own {@code EntityType<? extends X>} takes it unchecked.
     */
    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType type, Level level);
    }

    /** The spawn category, summonability and update interval are taken but not kept: nothing here reads them. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> noSummon() {
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            this.clientTrackingRange = chunks;
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this, key);
        }
    }
}
