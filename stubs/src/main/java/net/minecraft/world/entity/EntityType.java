// Stand-in for the host (Minecraft): net.minecraft.world.entity.EntityType, a kind of entity with its factory and size.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

import org.jspecify.annotations.Nullable;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean canSummon;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(Builder<T> builder, ResourceKey<EntityType<?>> key) {
        this.factory = builder.factory;
        this.category = builder.category;
        this.dimensions = builder.dimensions;
        this.canSummon = builder.canSummon;
        this.fireImmune = builder.fireImmune;
        this.clientTrackingRange = builder.clientTrackingRange;
        this.updateInterval = builder.updateInterval;
        this.key = key;
    }

    /** A new entity of this type in {@code level}, or null if the type can't be made that way. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    /** Loads a saved entity (written by {@link Entity#save}) by its "id"; empty for unknown types. */
    public static Optional<Entity> create(ValueInput input, Level level, EntitySpawnReason reason) {
        EntityTypes.bootstrap();
        String id = input.getStringOr("id", "");
        if (id.isEmpty()) {
            return Optional.empty();
        }
        return Optional.ofNullable(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(id)))
                .map(type -> (Entity) type.create(level, reason))
                .map(entity -> {
                    entity.load(input);
                    return entity;
                });
    }

    public ResourceKey<EntityType<?>> key() {
        return key;
    }

    public MobCategory getCategory() {
        return category;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getWidth() {
        return dimensions.width();
    }

    public float getHeight() {
        return dimensions.height();
    }

    public boolean canSummon() {
        return canSummon;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public int updateInterval() {
        return updateInterval;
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

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean canSummon = true;
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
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
            this.canSummon = false;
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
            this.updateInterval = ticks;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this, key);
        }
    }
}
