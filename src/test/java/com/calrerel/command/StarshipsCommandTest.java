/*
 * Drives the /starships command through the server's command dispatcher as the test player, then
 * checks each reply against what is really in the world: blocks, entities, ships and the
 * inventory. Each test places the player with stand, runs a command at a chosen permission level
 * through run, and reads the result code and joined replies from the Ran record. remember saves
 * the player's position, rotation and every inventory slot before each test, and restore puts them
 * back afterwards, so one test's moves and items do not carry into the next. Tests that need the
 * sample ship call sample first, then find its parts through Sample.at.
 */
package com.calrerel.command;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.alien.AlienEntity;
import com.calrerel.alien.Civilization;
import com.calrerel.alien.SettlementBuilder;
import com.calrerel.block.entity.CableBlockEntity;
import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.PreviewStructures;
import com.calrerel.ship.SampleShip;
import com.calrerel.ship.ShipAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StarshipsCommandTest {
    /**
     * Pairs the command's integer result with the source it ran from, so a test can read both the
     * return code and every reply the command sent.
     */
    private record Ran(int result, CommandSourceStack source) {
        String text() {
            // Joins the reply texts with newlines, in the order they were sent; tests match
            // prefixes, suffixes and substrings against this string, and the profile test splits
            // it on the same newline.
            return source.replies().stream().map(r -> r.text().getString()).collect(Collectors.joining("\n"));
        }
    }

    /**
     * The door and Central Console positions parsed from the sample command's reply.
     */
    private record Sample(BlockPos door, BlockPos console) {
        /** Where a position of the sample's own frame is, for a sample built facing east. */
        BlockPos at(BlockPos frame) {
            // Moves the frame position by the offset between the world console and
            // SampleShip.CONSOLE, so frame position SampleShip.CONSOLE maps to console itself;
            // with console at 110,70,200 and CONSOLE at 10,1,5, frame 0,0,0 lands at 100,69,195.
            return console.subtract(SampleShip.CONSOLE).offset(frame);
        }
    }

    /**
     * Must match the whole reply, as sample uses matches, not find; it has six signed integer
     * groups, 1 to 3 for the door and 4 to 6 for the console, which pos reads in threes.
     */
    private static final Pattern SAMPLE = Pattern.compile("Sample ship built: its door is at (-?\\d+), (-?\\d+), "
            + "(-?\\d+) and its Central Console at (-?\\d+), (-?\\d+), (-?\\d+)");

    private final ServerPlayer player = TestHost.player();
    private final ServerLevel level = TestHost.overworld();
    /**
     * Set in remember before each test and restored in restore afterwards, together with the two
     * angles below.
     */
    private Vec3 home;
    private float yRot;
    private float xRot;
    /**
     * Copies of each inventory slot, taken so later changes to the live stacks do not alter the
     * saved ones; under JUnit's default of one instance per test method, the list starts empty for
     * every test.
     */
    private final List<ItemStack> items = new ArrayList<>();

    @BeforeEach
    void remember() {
        home = player.position();
        yRot = player.getYRot();
        xRot = player.getXRot();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            items.add(player.getInventory().getItem(i).copy());
    }

    @AfterEach
    void restore() {
        player.snapTo(home, yRot, xRot);
        // Writes each saved slot back by index, empty ones included, so anything a test added,
        // such as the guide book, is overwritten.
        for (int i = 0; i < items.size(); i++) player.getInventory().setItem(i, items.get(i));
    }

    private void stand(BlockPos feet, Direction facing) {
        // Centres the feet on the block in x and z at the block's bottom, turns to the direction's
        // yaw and sets the pitch to 0.
        player.snapTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, facing.toYRot(), 0);
    }

    private Ran run(int permission, String command) {
        // A fresh source for each call, so its replies hold only this command's output; tests pass
        // 0 for a non-operator and 4 for an operator.
        CommandSourceStack source = new CommandSourceStack(player, permission);
        return new Ran(TestHost.server().getCommands().performPrefixedCommand(source, command), source);
    }

    private static String xyz(BlockPos pos) {
        // Formats a position as space-separated x y z, the argument form the hull and profile
        // subcommands take here.
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static BlockPos pos(Matcher m, int group) {
        // Reads three consecutive capture groups from group onward as x, y and z; parseInt accepts
        // the leading minus that the patterns allow.
        return new BlockPos(Integer.parseInt(m.group(group)), Integer.parseInt(m.group(group + 1)),
                Integer.parseInt(m.group(group + 2)));
    }

    /** /starships sample, run facing east on the ground of a fresh site; the places its reply names. */
    private Sample sample() {
        // Faces east because Sample.at is only valid for a sample built facing east.
        stand(TestHost.site().above(3), Direction.EAST);
        Ran ran = run(4, "/starships sample");
        assertEquals(1, ran.result());
        Matcher m = SAMPLE.matcher(ran.text());
        // The reply is the failure message, so a mismatch shows what the command actually said.
        assertTrue(m.matches(), ran.text());
        return new Sample(pos(m, 1), pos(m, 4));
    }

    private int books() {
        // Counts slots holding a written book, not books, so one new book in an empty slot raises
        // the count by exactly one.
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).is(Items.WRITTEN_BOOK)) n++;
        return n;
    }

    @Test
    void aNonOperatorGetsTheGuideButNotTheSample() {
        BlockPos feet = TestHost.site().above(3);
        stand(feet, Direction.EAST);
        int before = books();
        // Permission 0 is enough for the guide: result 1, one more written book, and a reply
        // naming the guide.
        Ran guide = run(0, "/starships instructions");
        assertEquals(1, guide.result());
        assertEquals(before + 1, books());
        assertTrue(guide.text().contains("Starship Builder's Guide"), guide.text());

        Ran sample = run(0, "/starships sample");
        // The sample is refused at permission 0: result 0 and the first reply flagged as a
        // failure.
        assertEquals(0, sample.result());
        assertFalse(sample.source().replies().get(0).success());
        // Checks a 41 by 11 by 41 box around the feet to show that the refused command placed
        // nothing.
        for (BlockPos p : BlockPos.betweenClosed(feet.offset(-20, 0, -20), feet.offset(20, 10, 20)))
            assertTrue(level.getBlockState(p).isAir(), p.toShortString());
    }

    @Test
    void theSampleStandsWhereTheReplySaysReadyToBuild() {
        Sample sample = sample();
        assertInstanceOf(DoorBlock.class, level.getBlockState(sample.door()).getBlock());
        assertTrue(level.getBlockState(sample.console()).is(ModBlocks.CENTRAL_CONSOLE_UNIT));
        // The analyzer must judge the sample ready to build as soon as the command has placed it.
        assertTrue(ShipAnalyzer.analyze(level, sample.console()).readyToBuild());
    }

    @Test
    void theHullCheckFindsTheSampleSealedThenOneBreachWhereARoofBlockWasBroken() {
        Sample sample = sample();
        Ran sealed = run(4, "/starships hull " + xyz(sample.console()));
        // Sealed gives result 0 and, further down, one breach gives 1, so in these two cases the
        // result equals the breach count.
        assertEquals(0, sealed.result());
        assertTrue(sealed.text().endsWith(" hull; sealed"), sealed.text());

        BlockPos roof = sample.at(SampleShip.ROOF_BLOCK);
        // Dropping nothing, destroyBlock must return true, which shows a block stood at the roof
        // position before it was broken.
        assertTrue(level.destroyBlock(roof, false));
        Ran holed = run(4, "/starships hull " + xyz(sample.console()));
        assertEquals(1, holed.result());
        // The breach must be reported at exactly the broken roof position, naming Air as what is
        // there now.
        assertTrue(holed.text().contains(" 1 breach(es)\n  breach at " + roof.toShortString() + " (Air)"),
                holed.text());
    }

    /** Blocks (by kind) standing at or above the feet in front of the player (facing east). */
    private Map<Block, Integer> blocksAhead(BlockPos feet, List<PreviewStructures.Plan> plans) {
        // Sizes the scan from all plans: the largest depth, the largest height, and a width that
        // adds 3 to each plan's width; plans 5 and 7 wide give 18.
        int depth = 0, height = 0, width = 0;
        for (PreviewStructures.Plan plan : plans) {
            depth = Math.max(depth, plan.depth());
            height = Math.max(height, plan.height());
            width += plan.width() + 3;
        }
        Map<Block, Integer> found = new HashMap<>();
        // Runs from the feet east to depth + 8, and width / 2 + 4 to each side in z; a width of 18
        // gives z from -13 to +13 around the feet.
        for (BlockPos p : BlockPos.betweenClosed(feet.offset(0, 0, -width / 2 - 4),
                feet.offset(depth + 8, height, width / 2 + 4))) {
            Block block = level.getBlockState(p).getBlock();
            // Skips air, so the map holds only the kinds placed, with their counts, for comparison
            // with the plans' tallies.
            if (block != Blocks.AIR) found.merge(block, 1, Integer::sum);
        }
        return found;
    }

    private int labelsAround(BlockPos feet) {
        // Counts text displays carrying the preview label tag within 200 blocks horizontally and
        // 40 vertically of the feet; displays without the tag are ignored.
        return level.getEntitiesOfClass(Display.TextDisplay.class, new AABB(feet).inflate(200, 40, 200),
                e -> e.entityTags().contains(PreviewStructures.LABEL_TAG)).size();
    }

    /**
     * Expects exactly the plans' blocks by kind and count in the scan and exactly their label
     * count nearby, so an extra block or a label left from an earlier run fails.
     */
    private void assertPreview(BlockPos feet, List<PreviewStructures.Exhibit> exhibits) {
        List<PreviewStructures.Plan> plans = exhibits.stream().map(PreviewStructures::plan).toList();
        Map<Block, Integer> expected = new HashMap<>();
        int labels = 0;
        for (PreviewStructures.Plan plan : plans) {
            // Tallies by block kind rather than by position, so where a block sits inside the scan
            // does not matter.
            plan.blocks.values().forEach(state -> expected.merge(state.getBlock(), 1, Integer::sum));
            labels += plan.labels.size();
        }
        assertEquals(expected, blocksAhead(feet, plans));
        assertEquals(labels, labelsAround(feet));
    }

    @Test
    void previewEnginesBuildsThatModelWithItsLabelsInFront() {
        BlockPos feet = TestHost.site().above(3);
        stand(feet, Direction.EAST);
        Ran ran = run(4, "/starships preview engines");
        assertEquals(1, ran.result());
        assertPreview(feet, List.of(PreviewStructures.Exhibit.ENGINES));
    }

    @Test
    void previewAllBuildsEveryModelAndRepeatingItDoesNotStackLabels() {
        BlockPos feet = TestHost.site().above(3);
        TestHost.site();
        stand(feet, Direction.EAST);
        assertEquals(1, run(4, "/starships preview all").result());
        // Runs the same preview twice; the exact label count checked in assertPreview shows that
        // the labels did not double.
        assertEquals(1, run(4, "/starships preview all").result());
        assertPreview(feet, List.of(PreviewStructures.Exhibit.values()));
    }

    @Test
    void civilizationStoneBuildsASettlementAheadWithTheCitizensItReports() {
        BlockPos feet = TestHost.site().above(3);
        stand(feet, Direction.EAST);
        Ran ran = run(4, "/starships civilization stone");
        assertEquals(1, ran.result());
        // Uses find rather than matches because this line is part of a longer reply; groups 1 to 3
        // give the centre, 4 the buildings and 5 the citizens.
        Matcher m = Pattern.compile("settlement at (-?\\d+), (-?\\d+), (-?\\d+): (\\d+) buildings, (\\d+) citizens")
                .matcher(ran.text());
        assertTrue(m.find(), ran.text());
        BlockPos centre = pos(m, 1);
        int citizens = Integer.parseInt(m.group(5));
        // The centre must be more than 12 blocks east of the feet, with at least one building and
        // one citizen.
        assertTrue(centre.getX() > feet.getX() + 12 && Integer.parseInt(m.group(4)) > 0 && citizens > 0, ran.text());
        assertFalse(ran.text().contains("starships"), ran.text()); // no spaceport in the Stone Age
        // Searches 8 blocks beyond the era's settlement radius, and 64 up and down, so citizens
        // near the edge are still counted.
        int radius = SettlementBuilder.radius(Civilization.Era.STONE) + 8;
        // The number of alien entities found must equal the reported citizen count exactly.
        assertEquals(citizens,
                level.getEntitiesOfClass(AlienEntity.class, new AABB(centre).inflate(radius, 64, radius)).size());
    }

    @Test
    void civilizationFutureOrbitAssemblesTheWorldshipItReports() {
        BlockPos feet = TestHost.site().above(3);
        TestHost.site();
        stand(feet, Direction.EAST);
        Ran ran = run(4, "/starships civilization future_orbit");
        assertEquals(1, ran.result());
        Matcher m = Pattern.compile("their worldship of (\\d+) blocks to the east").matcher(ran.text());
        assertTrue(m.find(), ran.text());
        // Keeps only permanent ships east of the feet and less than 256 blocks away, so other
        // registered ships are not counted.
        List<StarshipEntity> ships = ShipRegistry.ships(level).stream()
                .filter(s -> s.permanent() && s.getX() > feet.getX()
                        && s.position().distanceTo(Vec3.atCenterOf(feet)) < 256).toList();
        assertEquals(1, ships.size());
        assertEquals(Integer.parseInt(m.group(1)), ships.get(0).structure().blockCount());
        // Discards the worldship so it does not remain in the world for later tests.
        ships.get(0).discard();
    }

    @Test
    void camouflageReplaceRedressesTheShipsCablesThenThoseInARadiusButNotAsALadder() {
        Sample sample = sample();
        // Puts the player on top of the roof block, aboard the ship, which the form without a
        // radius acts on.
        stand(sample.at(SampleShip.ROOF_BLOCK).above(), Direction.EAST);
        // Kept across all three commands, so its camouflage can be checked after each one.
        CableBlockEntity cable = (CableBlockEntity) level.getBlockEntity(sample.at(SampleShip.ENGINE_CABLE));

        // Without a radius only this ship's cables change: one cable goes from Metal Hull to
        // Stone.
        Ran ship = run(4, "/starships camouflage replace starships:metal_hull minecraft:stone");
        assertEquals(1, ship.result());
        assertEquals("Redressed 1 cables of this ship from Metal Hull to Stone", ship.text());
        assertTrue(cable.getCamouflage().is(Blocks.STONE));

        // With radius 16 the command matches nearby cables by their current look, so it must find
        // the Stone that the previous step set.
        Ran radius = run(4, "/starships camouflage replace minecraft:stone minecraft:andesite 16");
        assertEquals(1, radius.result());
        assertEquals("Redressed 1 cables nearby from Stone to Andesite", radius.text());
        assertTrue(cable.getCamouflage().is(Blocks.ANDESITE));

        // Ladder is refused with result 0, and the cable keeps Andesite.
        Ran ladder = run(4, "/starships camouflage replace minecraft:andesite minecraft:ladder");
        assertEquals(0, ladder.result());
        assertEquals("A cable can't be disguised as Ladder", ladder.text());
        assertTrue(cable.getCamouflage().is(Blocks.ANDESITE));
    }

    @Test
    void profileTimesEachStepAndLandsTheShipBack() {
        Sample sample = sample();
        Ran ran = run(4, "/starships profile " + xyz(sample.console()));
        assertEquals(1, ran.result());
        // Splits on the newline that Ran.text joins with, so each reply becomes one entry.
        List<String> lines = List.of(ran.text().split("\n"));
        assertTrue(lines.get(0).startsWith("profile: scan ("), lines.get(0));
        assertTrue(lines.get(lines.size() - 1).startsWith("profile: land (ok)"), ran.text());
        // After profiling, the ship must stand landed where the analyzer at the console still
        // finds it ready to build.
        assertTrue(ShipAnalyzer.analyze(level, sample.console()).readyToBuild());
    }
}
