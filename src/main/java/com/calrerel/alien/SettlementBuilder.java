package com.calrerel.alien;

import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModEntities;
import com.calrerel.ship.PrebuiltShips;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Raises a civilization's settlement on its world's surface: the ground levelled into a round town,
 * the era's buildings in the civilization's colours ringed around a central landmark, and citizens
 * who live there and trade. Interstellar peoples add a spaceport with their starships on its pads;
 * the Future era raises a whole city ({@link FutureCity}).
 */
public final class SettlementBuilder {

    /**
     * What was raised: the centre at ground level, how many buildings and citizens, and the Central
     * Console of each starship on the pads.
     */
    public record Result(BlockPos centre, int buildings, int citizens, List<BlockPos> shipConsoles) {}

    /** Most starships a spaceport holds. */
    private static final int MAX_SHIPS = 3;
    /** Blocks between neighbouring ships on the pads. */
    private static final int SHIP_GAP = 8;
    /** The deepest a low column is filled up towards the settlement's ground. */
    private static final int MAX_FILL = 16;
    /** Where Future-era plaza citizens stand: between the arcology (radius 12) and the plaza's edge (26). */
    private static final int FUTURE_PLAZA_RING = 19;

    private enum Roof { CONE, FLAT, GABLE, DOME }

    /**
     * One kind of building: round (radius size / 2) or square (size wide), storeys of storeyHeight
     * blocks under its roof, and what it is made of. A null floor keeps the ground; a chimney of
     * that many blocks rises from the roof.
     */
    private record Building(int size, boolean round, int storeys, int storeyHeight, Roof roof,
            BlockState wall, BlockState corner, BlockState window, @Nullable BlockState floor,
            BlockState roofing, BlockState light, BlockState door, int chimney) {}

    /**
     * How an era lays out its town: the plaza's radius and paving (null for bare ground), its
     * houses, and the landmark in the middle (null where the era has its own, built by hand).
     */
    private record Style(int plaza, @Nullable BlockState paving, Building house, @Nullable Building landmark) {}

    private final ServerLevel level;
    private final Civilization civ;
    private final Random random;
    /** x and z of the centre, and the ground: the first layer above the settlement's floor. */
    private final int cx, ground, cz;
    private final int radius;

    private SettlementBuilder(ServerLevel level, Civilization civ, int ground, Random random) {
        this.level = level;
        this.civ = civ;
        this.random = random;
        this.cx = civ.centre().getX();
        this.cz = civ.centre().getZ();
        this.ground = ground;
        this.radius = radius(civ.era());
    }

    /** The settlement's radius in blocks; later eras build larger towns. */
    public static int radius(Civilization.Era era) {
        return switch (era) {
            case STONE -> 28;
            case COPPER -> 30;
            case IRON -> 36;
            case INDUSTRIAL -> 44;
            case DISCOVERY -> 52;
            case INTERSTELLAR -> 80;
            case FUTURE -> 100;
        };
    }

    /**
     * Raises the settlement of {@code civ} around its centre, at the height of the ground there.
     * The same civilization always raises the same settlement.
     */
    public static Result build(ServerLevel level, Civilization civ) {
        int radius = radius(civ.era());
        BlockPos at = civ.centre();
        // Every chunk the settlement covers is loaded first, so the heightmap reads real terrain.
        for (int x = SectionPos.blockToSectionCoord(at.getX() - radius);
                x <= SectionPos.blockToSectionCoord(at.getX() + radius); x++) {
            for (int z = SectionPos.blockToSectionCoord(at.getZ() - radius);
                    z <= SectionPos.blockToSectionCoord(at.getZ() + radius); z++) {
                level.getChunk(x, z);
            }
        }
        Random random = new Random(civ.seed());
        SettlementBuilder town = new SettlementBuilder(level, civ, groundAt(level, at, radius), random);
        town.flatten();
        return civ.era() == Civilization.Era.FUTURE ? town.city() : town.town();
    }

    /** The median ground height over the area, so a lone hill or pit does not set the level. */
    private static int groundAt(ServerLevel level, BlockPos centre, int radius) {
        List<Integer> heights = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx += 4) {
            for (int dz = -radius; dz <= radius; dz += 4) {
                if (dx * dx + dz * dz <= radius * radius) {
                    heights.add(level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            centre.getX() + dx, centre.getZ() + dz));
                }
            }
        }
        Collections.sort(heights);
        return heights.get(heights.size() / 2);
    }

    // ---- primitives ------------------------------------------------------------------------

    /** x and z are offsets from the centre; y is measured from the ground, so -1 is the floor. */
    private void set(int x, int y, int z, BlockState state) {
        int worldY = this.ground + y;
        if (worldY >= this.level.getMinY() && worldY <= this.level.getMaxY()) {
            // Flag 2 sends the change to clients without notifying neighbouring blocks.
            this.level.setBlock(new BlockPos(this.cx + x, worldY, this.cz + z), state, 2);
        }
    }

    private BlockPos world(int x, int y, int z) {
        return new BlockPos(this.cx + x, this.ground + y, this.cz + z);
    }

    private boolean inTown(int x, int z, int margin) {
        return x * x + z * z <= (this.radius - margin) * (this.radius - margin);
    }

    /**
     * Levels the whole circle to the ground: higher columns are cut down and lower ones filled
     * (at most {@link #MAX_FILL} deep) with the ground found at the centre of the median height.
     */
    private void flatten() {
        BlockState surface = this.level.getBlockState(world(0, -1, 0));
        BlockState under = this.level.getBlockState(world(0, -2, 0));
        // Water or air at the centre would flood or hollow the town: bare stone instead.
        if (surface.isAir() || !surface.getFluidState().isEmpty()) {
            surface = Blocks.STONE.defaultBlockState();
        }
        if (under.isAir() || !under.getFluidState().isEmpty()) {
            under = surface;
        }
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = -this.radius; x <= this.radius; x++) {
            for (int z = -this.radius; z <= this.radius; z++) {
                if (!inTown(x, z, 0)) {
                    continue;
                }
                int top = this.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, this.cx + x, this.cz + z)
                        - this.ground;
                for (int y = 0; y < top; y++) {
                    if (!this.level.getBlockState(world(x, y, z)).isAir()) {
                        set(x, y, z, air);
                    }
                }
                for (int y = Math.max(top, -MAX_FILL); y < -1; y++) {
                    set(x, y, z, under);
                }
                set(x, -1, z, surface);
            }
        }
    }

    /** Spawns one citizen standing at {@code feet}, unless it would stand in a wall. */
    private boolean citizen(BlockPos feet) {
        AlienEntity alien = ModEntities.ALIEN.create(this.level, EntitySpawnReason.NATURAL);
        if (alien == null) {
            return false;
        }
        alien.setSpecies(this.civ.species().genome(), this.civ.species().name());
        alien.snapTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, this.random.nextFloat() * 360.0f, 0.0f);
        if (!this.level.noCollision(alien)) {
            alien.discard();
            return false;
        }
        // They stay within the settlement, around its centre.
        alien.makeCitizen(this.civ, world(0, 0, 0), this.radius, this.random.nextLong());
        this.level.addFreshEntity(alien);
        return true;
    }

    /** A few citizens gathered on a ring around the centre. */
    private int plazaCitizens(double ring) {
        int count = 2 + this.random.nextInt(3);
        int placed = 0;
        for (int i = 0; i < count; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2;
            if (citizen(world((int) Math.round(Math.cos(angle) * ring), 0, (int) Math.round(Math.sin(angle) * ring)))) {
                placed++;
            }
        }
        return placed;
    }

    // ---- the Future era ----------------------------------------------------------------------

    private Result city() {
        FutureCity.Built city = FutureCity.build(this.level, this.civ, world(0, 0, 0), this.radius, this.random);
        int citizens = 0;
        // One citizen outside each tower's door.
        for (BlockPos door : city.doors()) {
            if (citizen(door)) {
                citizens++;
            }
        }
        citizens += plazaCitizens(FUTURE_PLAZA_RING);
        return new Result(world(0, 0, 0), city.buildings(), citizens, List.of());
    }

    // ---- towns of the other eras -------------------------------------------------------------

    private Result town() {
        Style style = style();
        boolean spaceport = this.civ.era() == Civilization.Era.INTERSTELLAR;
        Building house = style.house();
        int size = house.size();

        // The houses stand on rings around the plaza, their doors facing it, every few lots left
        // open; a spaceport takes the southern half of the town.
        List<int[]> lots = new ArrayList<>();
        double step = size * 1.5 + 2;
        for (double ring = style.plaza() + size; ring + size * 0.75 <= this.radius - 2; ring += step) {
            // Neighbours are at least 1.5 sizes apart, so their footprints never touch.
            int count = (int) (2 * Math.PI * ring / step);
            double offset = this.random.nextDouble() * Math.PI * 2;
            for (int i = 0; i < count; i++) {
                double angle = offset + 2 * Math.PI * i / count;
                int x = (int) Math.round(Math.cos(angle) * ring);
                int z = (int) Math.round(Math.sin(angle) * ring);
                if (this.random.nextInt(5) == 0 || spaceport && z + size > -4) {
                    continue;
                }
                lots.add(new int[]{x, z});
            }
        }

        if (spaceport) {
            apron(style);
        }
        // Paving first: the plaza, then a street from each door to it. Buildings go on top.
        if (style.paving() != null) {
            for (int x = -style.plaza(); x <= style.plaza(); x++) {
                for (int z = -style.plaza(); z <= style.plaza(); z++) {
                    if (x * x + z * z <= style.plaza() * style.plaza()) {
                        set(x, -1, z, style.paving());
                    }
                }
            }
            for (int[] lot : lots) {
                Direction door = towards(lot[0], lot[1]);
                int reach = size / 2 + 1;
                street(lot[0] + door.getStepX() * reach, lot[1] + door.getStepZ() * reach, style);
            }
        }

        int buildings = 0;
        int citizens = 0;
        for (int[] lot : lots) {
            BlockPos spot = building(lot[0], lot[1], towards(lot[0], lot[1]), house);
            buildings++;
            // One citizen per house, and a second in one house in three.
            int people = 1 + (this.random.nextInt(3) == 0 ? 1 : 0);
            for (int i = 0; i < people; i++) {
                if (citizen(spot)) {
                    citizens++;
                }
            }
        }

        // The landmark in the middle of the plaza.
        switch (this.civ.era()) {
            case STONE -> firePit();
            case COPPER -> {
                ziggurat();
                buildings++;
            }
            default -> {
                if (style.landmark() != null) {
                    // Its door faces south, towards the spaceport where there is one.
                    building(0, 0, Direction.SOUTH, style.landmark());
                    buildings++;
                    if (spaceport) {
                        set(0, style.landmark().storeys() * style.landmark().storeyHeight()
                                + style.landmark().size() / 2 + 1, 0, ModBlocks.SENSOR_ARRAY.defaultBlockState());
                    }
                }
            }
        }
        citizens += plazaCitizens(style.plaza() - 1.5);

        List<BlockPos> consoles = spaceport ? ships(style.plaza() + 3) : List.of();
        return new Result(world(0, 0, 0), buildings, citizens, consoles);
    }

    /** The era's materials, in the civilization's colours. */
    private Style style() {
        DyeColor main = this.civ.mainColor();
        DyeColor accent = this.civ.accentColor();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState daub = Blocks.DYED_TERRACOTTA.pick(main).defaultBlockState();
        BlockState tile = Blocks.DYED_TERRACOTTA.pick(accent).defaultBlockState();
        BlockState glow = Blocks.GLOWSTONE.defaultBlockState();
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockState planks = Blocks.BIRCH_PLANKS.defaultBlockState();
        BlockState slate = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        BlockState smooth = Blocks.SMOOTH_STONE.defaultBlockState();
        BlockState lantern = Blocks.SEA_LANTERN.defaultBlockState();
        return switch (this.civ.era()) {
            // Round daub huts under a tiled cone, a hearth glowing in the floor.
            case STONE -> new Style(7, null,
                    new Building(5, true, 1, 3, Roof.CONE, daub, daub, air, null, tile,
                            Blocks.SHROOMLIGHT.defaultBlockState(), air, 0),
                    null);
            // Flat-roofed mud-brick houses with sandstone corners, around a ziggurat.
            case COPPER -> new Style(9, Blocks.SMOOTH_SANDSTONE.defaultBlockState(),
                    new Building(5, false, 1, 4, Roof.FLAT, daub, Blocks.SANDSTONE.defaultBlockState(), air,
                            Blocks.SANDSTONE.defaultBlockState(), Blocks.SMOOTH_SANDSTONE.defaultBlockState(),
                            glow, air, 0),
                    null);
            // Timber-framed stone houses under tiled gables, around a round keep.
            case IRON -> new Style(9, Blocks.ANDESITE.defaultBlockState(),
                    new Building(7, false, 1, 4, Roof.GABLE, stone, Blocks.STRIPPED_CHERRY_LOG.defaultBlockState(),
                            air, planks, tile, glow, air, 0),
                    new Building(9, true, 3, 4, Roof.FLAT, stone, Blocks.TUFF.defaultBlockState(), air, planks,
                            stone, glow, air, 0));
            // Two-storey brick terraces with chimneys, around a factory with a tall stack.
            case INDUSTRIAL -> new Style(12, smooth,
                    new Building(7, false, 2, 4, Roof.FLAT, daub, slate, Blocks.GLASS.defaultBlockState(), planks,
                            slate, glow, air, 3),
                    new Building(13, false, 2, 5, Roof.FLAT, daub, Blocks.BLACKSTONE.defaultBlockState(),
                            Blocks.GLASS.defaultBlockState(), smooth, slate, glow, air, 12));
            // Concrete blocks with coloured windows, around a domed observatory.
            case DISCOVERY -> new Style(10, slate,
                    new Building(9, false, 3, 4, Roof.FLAT, Blocks.CONCRETE.pick(main).defaultBlockState(),
                            Blocks.CONCRETE.pick(accent).defaultBlockState(),
                            Blocks.STAINED_GLASS.pick(accent).defaultBlockState(), smooth, smooth, lantern, air, 0),
                    new Building(11, true, 4, 4, Roof.DOME, Blocks.CONCRETE.pick(main).defaultBlockState(),
                            Blocks.CONCRETE.pick(accent).defaultBlockState(),
                            Blocks.STAINED_GLASS.pick(accent).defaultBlockState(), smooth,
                            Blocks.GLASS.defaultBlockState(), lantern, air, 0));
            // Domed hull habitats behind force fields, around the spaceport's control tower.
            case INTERSTELLAR -> new Style(11, slate,
                    new Building(9, true, 2, 4, Roof.DOME, ModBlocks.COLORED_METAL_HULL.get(main).defaultBlockState(),
                            ModBlocks.COLORED_METAL_HULL.get(accent).defaultBlockState(),
                            ModBlocks.REINFORCED_STAINED_GLASS.get(accent).defaultBlockState(),
                            ModBlocks.METAL_HULL.defaultBlockState(),
                            ModBlocks.COLORED_METAL_HULL.get(accent).defaultBlockState(), lantern,
                            ModBlocks.FORCE_FIELD.defaultBlockState(), 0),
                    new Building(11, true, 6, 4, Roof.DOME, ModBlocks.COLORED_METAL_HULL.get(main).defaultBlockState(),
                            ModBlocks.COLORED_METAL_HULL.get(accent).defaultBlockState(),
                            ModBlocks.REINFORCED_STAINED_GLASS.get(accent).defaultBlockState(),
                            ModBlocks.METAL_HULL.defaultBlockState(),
                            ModBlocks.REINFORCED_STAINED_GLASS.get(accent).defaultBlockState(), lantern,
                            ModBlocks.FORCE_FIELD.defaultBlockState(), 0));
            case FUTURE -> throw new IllegalStateException("The Future era raises a city");
        };
    }

    /** The side of a building at (x, z) that faces the centre. */
    private static Direction towards(int x, int z) {
        if (Math.abs(x) > Math.abs(z)) {
            return x > 0 ? Direction.WEST : Direction.EAST;
        }
        return z > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** A straight street from (x, z) in to the edge of the plaza. */
    private void street(int x, int z, Style style) {
        int steps = Math.max(Math.abs(x), Math.abs(z));
        for (int i = 0; i <= steps; i++) {
            int px = (int) Math.round(x - (double) x * i / steps);
            int pz = (int) Math.round(z - (double) z * i / steps);
            if (px * px + pz * pz <= style.plaza() * style.plaza()) {
                return;
            }
            set(px, -1, pz, style.paving());
        }
    }

    /**
     * A building centred on (x, z), its doorway on the {@code door} side. Storeys above the first
     * are reached by a ladder. Returns where a citizen stands, just outside the door.
     */
    private BlockPos building(int x, int z, Direction door, Building b) {
        BlockState air = Blocks.AIR.defaultBlockState();
        int half = b.size() / 2;
        int height = b.storeyHeight();
        int top = b.storeys() * height;
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                if (!inside(b, half, dx, dz)) {
                    continue;
                }
                boolean wall = onRim(b, half, dx, dz);
                boolean edgeX = Math.abs(dx) == half;
                boolean corner = !b.round() && edgeX && Math.abs(dz) == half;
                // Round walls have a window at each of the four points of the compass, square walls one
                // every other block.
                boolean windowed = b.round() ? dx == 0 || dz == 0 : !corner && (edgeX ? dz : dx) % 2 == 0;
                boolean middle = dx == 0 && dz == 0;
                if (middle) {
                    set(x, -1, z, b.light());
                } else if (b.floor() != null) {
                    set(x + dx, -1, z + dz, b.floor());
                }
                for (int y = 0; y < top; y++) {
                    int row = y % height;
                    BlockState state;
                    if (wall) {
                        boolean window = windowed && (row == 1 || row == 2 && height >= 4);
                        state = corner ? b.corner() : window ? b.window() : b.wall();
                    } else if (row == height - 1 && y < top - 1) {
                        // The floor of the storey above, lit in the middle.
                        state = middle ? b.light() : b.floor() != null ? b.floor() : b.wall();
                    } else {
                        state = air;
                    }
                    set(x + dx, y, z + dz, state);
                }
            }
        }
        // A two-high doorway in the middle of the door side.
        for (int y = 0; y < 2; y++) {
            set(x + door.getStepX() * half, y, z + door.getStepZ() * half, b.door());
        }
        // A ladder up through the floors, against the east wall.
        if (b.storeys() > 1) {
            for (int y = 0; y < top; y++) {
                set(x + half - 1, y, z + 1, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.WEST));
            }
        }
        roof(x, z, half, top, b);
        if (b.chimney() > 0) {
            for (int y = top; y <= top + b.chimney(); y++) {
                set(x - half + 1, y, z - half + 1, b.corner());
            }
        }
        return world(x + door.getStepX() * (half + 2), 0, z + door.getStepZ() * (half + 2));
    }

    /** Whether (dx, dz) is on the building's footprint: the whole square, or the disc of radius half + 0.5. */
    private static boolean inside(Building b, int half, int dx, int dz) {
        return !b.round() || Math.sqrt(dx * dx + dz * dz) <= half + 0.5;
    }

    /** Whether (dx, dz) of the footprint is on its rim, where the walls stand. */
    private static boolean onRim(Building b, int half, int dx, int dz) {
        return b.round() ? Math.sqrt(dx * dx + dz * dz) > half - 0.5 : Math.abs(dx) == half || Math.abs(dz) == half;
    }

    private void roof(int x, int z, int half, int top, Building b) {
        switch (b.roof()) {
            case FLAT -> {
                // A flat roof, its edge trimmed and topped with a gapped parapet.
                for (int dx = -half; dx <= half; dx++) {
                    for (int dz = -half; dz <= half; dz++) {
                        if (!inside(b, half, dx, dz)) {
                            continue;
                        }
                        boolean edge = onRim(b, half, dx, dz);
                        set(x + dx, top, z + dz, edge ? b.corner() : b.roofing());
                        if (edge && Math.floorMod(dx + dz, 2) == 0) {
                            set(x + dx, top + 1, z + dz, b.corner());
                        }
                    }
                }
            }
            case GABLE -> {
                // Two slopes meeting in a ridge along x, the ends closed with wall.
                for (int t = 0; t <= half; t++) {
                    for (int dx = -half; dx <= half; dx++) {
                        set(x + dx, top + t, z + half - t, b.roofing());
                        set(x + dx, top + t, z - half + t, b.roofing());
                    }
                    for (int dz = -half + t + 1; dz < half - t; dz++) {
                        set(x - half, top + t, z + dz, b.wall());
                        set(x + half, top + t, z + dz, b.wall());
                    }
                }
            }
            case CONE -> {
                // Rings narrowing by one a layer, from an overhang of one down to a point.
                for (int t = 0; half + 1 - t >= 0; t++) {
                    int r = half + 1 - t;
                    for (int dx = -r; dx <= r; dx++) {
                        for (int dz = -r; dz <= r; dz++) {
                            double d = Math.sqrt(dx * dx + dz * dz);
                            if (d <= r + 0.5 && d > r - 0.5 || r == 0) {
                                set(x + dx, top + t, z + dz, b.roofing());
                            }
                        }
                    }
                }
            }
            case DOME -> {
                // A hemispherical shell over the walls.
                double outer = half + 0.5;
                double inner = outer - 1.2;
                for (int t = 0; t <= half; t++) {
                    for (int dx = -half; dx <= half; dx++) {
                        for (int dz = -half; dz <= half; dz++) {
                            double rr = dx * dx + dz * dz + t * t;
                            if (rr <= outer * outer && rr > inner * inner) {
                                set(x + dx, top + t, z + dz, b.roofing());
                            }
                        }
                    }
                }
            }
        }
    }

    /** The Stone Age's gathering place: a glowing hearth ringed with stones, and four totems. */
    private void firePit() {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d <= 1.5) {
                    set(x, -1, z, Blocks.SHROOMLIGHT.defaultBlockState());
                } else if (d <= 2.5) {
                    set(x, 0, z, Blocks.STONE.defaultBlockState());
                }
            }
        }
        BlockState main = Blocks.DYED_TERRACOTTA.pick(this.civ.mainColor()).defaultBlockState();
        BlockState accent = Blocks.DYED_TERRACOTTA.pick(this.civ.accentColor()).defaultBlockState();
        for (int[] d : new int[][]{{4, 4}, {4, -4}, {-4, 4}, {-4, -4}}) {
            for (int y = 0; y < 4; y++) {
                set(d[0], y, d[1], y % 2 == 0 ? main : accent);
            }
            set(d[0], 4, d[1], Blocks.SHROOMLIGHT.defaultBlockState());
        }
    }

    /** The Copper Age's temple: three stepped tiers banded in the accent colour, a light on top. */
    private void ziggurat() {
        BlockState body = Blocks.SMOOTH_SANDSTONE.defaultBlockState();
        BlockState band = Blocks.DYED_TERRACOTTA.pick(this.civ.accentColor()).defaultBlockState();
        for (int tier = 0; tier < 3; tier++) {
            int half = 5 - 2 * tier;
            for (int y = tier * 2; y < tier * 2 + 2; y++) {
                for (int x = -half; x <= half; x++) {
                    for (int z = -half; z <= half; z++) {
                        boolean edge = Math.abs(x) == half || Math.abs(z) == half;
                        set(x, y, z, edge && y == tier * 2 + 1 ? band : body);
                    }
                }
            }
        }
        set(0, 6, 0, Blocks.GLOWSTONE.defaultBlockState());
    }

    /** The spaceport's apron: the southern half of the town, paved and lit on a grid. */
    private void apron(Style style) {
        BlockState light = Blocks.SEA_LANTERN.defaultBlockState();
        for (int x = -this.radius; x <= this.radius; x++) {
            for (int z = 4; z <= this.radius; z++) {
                if (inTown(x, z, 1)) {
                    set(x, -1, z, Math.floorMod(x, 8) == 0 && Math.floorMod(z, 8) == 0 ? light : style.paving());
                }
            }
        }
    }

    /**
     * The civilization's starships, in a row on the apron from {@code z0} southwards, each on a
     * pad marked in the accent colour. As many as fit the town, at least one. Returns their
     * Central Consoles.
     */
    private List<BlockPos> ships(int z0) {
        List<PrebuiltShips.Design> fleet = new ArrayList<>();
        int width = 0;
        int depth = 0;
        for (int i = 0; i < MAX_SHIPS; i++) {
            PrebuiltShips.Design design = this.civ.shipDesign(i);
            int w = design.max().getX() - design.min().getX() + 1;
            int d = Math.max(depth, design.max().getZ() - design.min().getZ() + 1);
            int rowWidth = width + (fleet.isEmpty() ? 0 : SHIP_GAP) + w;
            // The row's far corners, pads included, must stay inside the town.
            int far = z0 + d + 1;
            int half = far >= this.radius - 3 ? 0
                    : (int) Math.sqrt((double) (this.radius - 3) * (this.radius - 3) - (double) far * far);
            if (!fleet.isEmpty() && rowWidth + 2 > 2 * half) {
                break;
            }
            fleet.add(design);
            width = rowWidth;
            depth = d;
        }

        BlockState pad = Blocks.CONCRETE.pick(this.civ.accentColor()).defaultBlockState();
        List<BlockPos> consoles = new ArrayList<>();
        int x0 = -width / 2;
        for (PrebuiltShips.Design design : fleet) {
            int w = design.max().getX() - design.min().getX() + 1;
            int d = design.max().getZ() - design.min().getZ() + 1;
            // The pad's border, one block outside the ship's footprint.
            for (int x = x0 - 1; x <= x0 + w; x++) {
                for (int z = z0 - 1; z <= z0 + d; z++) {
                    if (x == x0 - 1 || x == x0 + w || z == z0 - 1 || z == z0 + d) {
                        set(x, -1, z, pad);
                    }
                }
            }
            // The design's lowest block rests on the apron, its min corner at (x0, z0).
            BlockPos shift = world(x0 - design.min().getX(), -design.min().getY(), z0 - design.min().getZ());
            PrebuiltShips.place(this.level, design, p -> p.offset(shift), Rotation.NONE);
            consoles.add(design.console().offset(shift));
            x0 += w + SHIP_GAP;
        }
        return consoles;
    }
}
