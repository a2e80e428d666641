// Stand-in for the host (Minecraft): net.minecraft.world.level.block.Blocks, the vanilla blocks the mod, the flat overworld and the tests name.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air());
    public static final Block STONE = register("stone", Block::new, Properties.of().strength(1.5F, 6.0F));
    public static final Block ANDESITE = register("andesite", Block::new, Properties.of().strength(1.5F, 6.0F));
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block BIRCH_PLANKS = register("birch_planks", Block::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block BLACKSTONE = register("blackstone", Block::new, Properties.of().strength(1.5F, 6.0F));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", Block::new,
            Properties.of().strength(2.0F, 6.0F));
    /**
     * Deepslate is a plain Block here with no axis state, whereas vanilla uses a
     * RotatedPillarBlock.
     */
    public static final Block DEEPSLATE = register("deepslate", Block::new,
            Properties.of().strength(3.0F, 6.0F).sound(SoundType.DEEPSLATE));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", Block::new,
            Properties.of().strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE));
    public static final Block IRON_ORE = register("iron_ore", Block::new, Properties.of().strength(3.0F, 3.0F));
    public static final Block RAW_IRON_BLOCK = register("raw_iron_block", Block::new, Properties.of().strength(5.0F, 6.0F));
    public static final Block TUFF = register("tuff", Block::new, Properties.of().strength(1.5F, 6.0F));
    /**
     * Sand is a plain Block here, so it does not fall as vanilla sand does.
     */
    public static final Block SAND = register("sand", Block::new, Properties.of().strength(0.5F).sound(SoundType.SAND));
    public static final Block SANDSTONE = register("sandstone", Block::new, Properties.of().strength(0.8F));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", Block::new, Properties.of().strength(2.0F, 6.0F));
    public static final Block SMOOTH_STONE = register("smooth_stone", Block::new, Properties.of().strength(2.0F, 6.0F));
    public static final Block STRIPPED_CHERRY_LOG = register("stripped_cherry_log", Block::new, Properties.of().strength(2.0F));
    public static final Block MOSS_BLOCK = register("moss_block", Block::new, Properties.of().strength(0.1F));
    public static final Block AZALEA = register("azalea", Block::new, Properties.of().noOcclusion());
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", Block::new, Properties.of().noOcclusion());
    public static final Block PACKED_ICE = register("packed_ice", Block::new, Properties.of().strength(0.5F).friction(0.98F));
    /**
     * Magma is a plain Block here, whereas vanilla MagmaBlock also hurts entities standing on it.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new,
            Properties.of().strength(0.5F).lightLevel(state -> 3));
    public static final Block GLOWSTONE = register("glowstone", Block::new,
            Properties.of().strength(0.3F).sound(SoundType.GLASS).lightLevel(state -> 15));
    public static final Block SEA_LANTERN = register("sea_lantern", Block::new,
            Properties.of().strength(0.3F).sound(SoundType.GLASS).lightLevel(state -> 15));
    public static final Block SHROOMLIGHT = register("shroomlight", Block::new,
            Properties.of().strength(1.0F).lightLevel(state -> 15));
    public static final Block OCHRE_FROGLIGHT = register("ochre_froglight", Block::new,
            Properties.of().strength(0.3F).lightLevel(state -> 15));
    public static final Block PEARLESCENT_FROGLIGHT = register("pearlescent_froglight", Block::new,
            Properties.of().strength(0.3F).lightLevel(state -> 15));
    public static final Block END_ROD = register("end_rod", Block::new, Properties.of().noOcclusion().lightLevel(state -> 14));
    public static final Block GLASS = register("glass", TransparentBlock::new, glass());
    /**
     * Tinted glass is a TransparentBlock here, unlike vanilla TintedGlassBlock, which blocks
     * light.
     */
    public static final Block TINTED_GLASS = register("tinted_glass", TransparentBlock::new, glass());
    public static final Block LADDER = register("ladder", LadderBlock::new, Properties.of().strength(0.4F).noOcclusion());
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", properties -> new TrapDoorBlock(BlockSetType.OAK, properties),
            Properties.of().strength(3.0F).noOcclusion());
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", properties -> new FenceGateBlock(WoodType.OAK, properties),
            Properties.of().strength(2.0F, 3.0F));
    public static final Block WATER = register("water", LiquidBlock::new, Properties.of().strength(100.0F).noCollision().replaceable());
    public static final WeatheringCopperBlocks COPPER_DOOR = new WeatheringCopperBlocks(
            register("copper_door", copperDoor(), Properties.of().strength(3.0F, 6.0F).sound(SoundType.COPPER).noOcclusion()),
            new WeatheringCopperBlocks(register("waxed_copper_door", copperDoor(),
                    Properties.of().strength(3.0F, 6.0F).sound(SoundType.COPPER).noOcclusion()), null));
    /**
     * Vanilla has one field per colour, such as WHITE_CONCRETE; here each set holds all sixteen,
     * picked by colour.
     */
    public static final DyedBlockSet CONCRETE = new DyedBlockSet(color -> register(
            color.getSerializedName() + "_concrete", Block::new, Properties.of().mapColor(color).strength(1.8F)));
    /**
     * Concrete powder is a plain Block here, so it neither falls nor hardens in water as vanilla
     * ConcretePowderBlock does.
     */
    public static final DyedBlockSet CONCRETE_POWDER = new DyedBlockSet(color -> register(
            color.getSerializedName() + "_concrete_powder", Block::new,
            Properties.of().mapColor(color).strength(0.5F).sound(SoundType.SAND)));
    public static final DyedBlockSet DYED_TERRACOTTA = new DyedBlockSet(color -> register(
            color.getSerializedName() + "_terracotta", Block::new, Properties.of().mapColor(color).strength(1.25F, 4.2F)));
    public static final DyedBlockSet STAINED_GLASS = new DyedBlockSet(color -> register(
            color.getSerializedName() + "_stained_glass", TransparentBlock::new, glass().mapColor(color)));

    private Blocks() {
    }

    private static Properties glass() {
        return Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion();
    }

    private static Function<Properties, Block> copperDoor() {
        return properties -> new DoorBlock(BlockSetType.COPPER, properties);
    }

    private static Block register(String name, Function<Properties, ? extends Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
