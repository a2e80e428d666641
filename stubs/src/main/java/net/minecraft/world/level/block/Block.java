// Stand-in for the host (Minecraft): net.minecraft.world.level.block.Block, a kind of block with its states, update flags and drops.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.IdMapper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    // Level.setBlock flag bits.
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS = 256;
    public static final int UPDATE_SKIP_ON_PLACE = 512;

    /** Every state of every block made so far, numbered in the order the blocks were made. */
    public static final IdMapper<BlockState> BLOCK_STATE_REGISTRY = new IdMapper<>();

    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        this.defaultBlockState = stateDefinition.any();
        for (BlockState state : stateDefinition.getPossibleStates()) {
            BLOCK_STATE_REGISTRY.add(state);
        }
    }

    public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(Block.<B>propertiesCodec()).apply(instance, factory));
    }

    public static <B extends Block> RecordCodecBuilder<B, BlockBehaviour.Properties> propertiesCodec() {
        return BlockBehaviour.Properties.CODEC.fieldOf("properties").forGetter(BlockBehaviour::properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /** A shape in sixteenths of a block. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** The state an item places; null refuses the placement. */
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** After an item placed this block. */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public String getDescriptionId() {
        return "block." + id.identifier().getNamespace() + "." + id.identifier().getPath();
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    /**
     * What breaking the block yields: a draw of its loot table ({@code <namespace>:blocks/<path>}); with no
     * table, a minecraft block its own item (the stand-in ships no vanilla tables), any other nothing.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
            @Nullable BlockEntity blockEntity, @Nullable Entity breaker, ItemStack tool) {
        Identifier id = state.getBlock().id.identifier();
        LootTable table = LootTable.get(Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
        if (table != null) {
            return table.getRandomItems(state, level.getRandom());
        }
        Item item = state.getBlock().asItem();
        return item == Items.AIR || !id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) ? List.of() : List.of(new ItemStack(item));
    }

    /** Drops the block's yield into the level at {@code pos}. */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        dropResources(state, level, pos, level.getBlockEntity(pos), null, ItemStack.EMPTY);
    }

    /** Drops what the block yields to {@code breaker} with {@code tool} into the level at {@code pos}. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            for (ItemStack stack : getDrops(state, server, pos, blockEntity, breaker, tool)) {
                popResource(level, pos, stack);
            }
        }
    }

    /** Spawns {@code stack} as an item entity near the centre of {@code pos} (server side only). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) {
            return;
        }
        RandomSource random = level.getRandom();
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
    }

    @Override
    public String toString() {
        return "Block{" + id.identifier() + "}";
    }
}
