// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest, which blocks a feature may replace.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** {"predicate_type": "minecraft:block_match", "block": id} or {"predicate_type": "minecraft:tag_match", "tag": id}. */
public abstract class RuleTest {
    public static final Codec<RuleTest> CODEC = Identifier.CODEC.<MapCodec<? extends RuleTest>>comapFlatMap(
            id -> switch (id.toString()) {
                case "minecraft:block_match" -> DataResult.success(BlockMatch.CODEC);
                case "minecraft:tag_match" -> DataResult.success(TagMatch.CODEC);
                // Only block_match and tag_match decode in this stub, whereas Minecraft also reads
                // always_true, blockstate_match, random_block_match and random_blockstate_match,
                // which fail here.
                default -> DataResult.error(() -> "Unknown rule test type: " + id);
            },
            codec -> Identifier.withDefaultNamespace(codec == BlockMatch.CODEC ? "block_match" : "tag_match"))
            .dispatch("predicate_type", RuleTest::codec, codec -> codec);

    protected abstract MapCodec<? extends RuleTest> codec();

    public abstract boolean test(BlockState state, RandomSource random);

    /** One block, any state. */
    public static final class BlockMatch extends RuleTest {
        static final MapCodec<BlockMatch> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("block").forGetter((BlockMatch m) -> BuiltInRegistries.BLOCK.getKey(m.block))
        ).apply(i, BlockMatch::of));

        private final Block block;

        BlockMatch(Block block) {
            this.block = block;
        }

        private static BlockMatch of(Identifier id) {
            Blocks.AIR.getClass(); // the vanilla blocks register when Blocks is first used
            Block block = BuiltInRegistries.BLOCK.getValue(id);
            // An unknown id throws out of decoding here, whereas Minecraft's block codec reports
            // it as a failed DataResult.
            if (block == null) throw new IllegalArgumentException("Unknown block: " + id);
            return new BlockMatch(block);
        }

        @Override
        protected MapCodec<? extends RuleTest> codec() {
            return CODEC;
        }

        @Override
        public boolean test(BlockState state, RandomSource random) {
            return state.is(block);
        }
    }

    /** Any block of a block tag (tags come from data/<ns>/tags/block/ files). */
    public static final class TagMatch extends RuleTest {
        static final MapCodec<TagMatch> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("tag").forGetter((TagMatch m) -> m.tag.location())
        ).apply(i, id -> new TagMatch(TagKey.create(Registries.BLOCK, id))));

        private final TagKey<Block> tag;

        TagMatch(TagKey<Block> tag) {
            this.tag = tag;
        }

        @Override
        protected MapCodec<? extends RuleTest> codec() {
            return CODEC;
        }

        @Override
        public boolean test(BlockState state, RandomSource random) {
            return state.is(tag);
        }
    }
}
