/*
 * Builds one model that holds every body-part variant a genome can choose, then shows and poses
 * only the chosen parts each frame. The constructor looks up each variant's part by the same
 * generated name that createBodyLayer gave it, and stores it in a per-trait map keyed by the
 * trait's enum constant. setupAnim first hides every part, then takes the genome from the render
 * state and, for each trait, shows that trait's part from the map. It places each shown part from
 * the torso's measurements and adds walk and idle motion. A state without a genome renders only
 * the empty root.
 */
package com.calrerel.client.alien;

import com.calrerel.alien.AlienGenome;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class AlienModel extends EntityModel<AlienRenderState> {

    /**
     * Each leg type gets six slots, so up to three left/right pairs; setupAnim reads slot r*2+s,
     * so a row count above three would index past the array.
     */
    private static final int LEG_SLOTS = 6;
    // Texture offsets for horn and eye cubes; plain skin starts at the origin.
    private static final int HORN_U = 32, HORN_V = 112, EYE_U = 0, EYE_V = 112;

    /**
     * Torso, Head and Legs get an entry for every enum constant, so the constructor's getChild
     * calls need createBodyLayer to define a part for each constant.
     */
    private final Map<AlienGenome.Torso, ModelPart> torsos = new EnumMap<>(AlienGenome.Torso.class);
    private final Map<AlienGenome.Head, ModelPart> heads = new EnumMap<>(AlienGenome.Head.class);
    private final Map<AlienGenome.Legs, ModelPart[]> legs = new EnumMap<>(AlienGenome.Legs.class);
    /**
     * Each array holds the right part at index 0 and the left part at index 1; NONE gets no entry,
     * so setupAnim reads a null pair as "no arms".
     */
    private final Map<AlienGenome.Arms, ModelPart[]> arms = new EnumMap<>(AlienGenome.Arms.class);
    private final Map<AlienGenome.Tail, ModelPart> tails = new EnumMap<>(AlienGenome.Tail.class);
    private final Map<AlienGenome.Back, ModelPart> backs = new EnumMap<>(AlienGenome.Back.class);

    public AlienModel(ModelPart root) {
        super(root);
        for (AlienGenome.Torso torso : AlienGenome.Torso.values()) {
            torsos.put(torso, root.getChild(name("torso", torso)));
        }
        for (AlienGenome.Head head : AlienGenome.Head.values()) {
            heads.put(head, root.getChild(name("head", head)));
        }
        for (AlienGenome.Legs type : AlienGenome.Legs.values()) {
            ModelPart[] slots = new ModelPart[LEG_SLOTS];
            for (int i = 0; i < LEG_SLOTS; i++) {
                // Slot names follow the pattern "leg_<type>_<index>", for example "leg_jointed_3",
                // matching the loop in createBodyLayer.
                slots[i] = root.getChild(name("leg", type) + "_" + i);
            }
            legs.put(type, slots);
        }
        for (AlienGenome.Arms type : AlienGenome.Arms.values()) {
            // NONE is skipped here and for tails and backs too, because createBodyLayer defines no
            // part for it and getChild would fail.
            if (type != AlienGenome.Arms.NONE) {
                arms.put(type, new ModelPart[] {
                        root.getChild(name("arm", type) + "_right"),
                        root.getChild(name("arm", type) + "_left")});
            }
        }
        for (AlienGenome.Tail tail : AlienGenome.Tail.values()) {
            if (tail != AlienGenome.Tail.NONE) {
                tails.put(tail, root.getChild(name("tail", tail)));
            }
        }
        for (AlienGenome.Back back : AlienGenome.Back.values()) {
            if (back != AlienGenome.Back.NONE) {
                backs.put(back, root.getChild(name("back", back)));
            }
        }
    }

    /**
     * For example, name("torso", BLOB) gives "torso_blob"; Locale.ROOT keeps the lowercasing the
     * same whatever the default locale is.
     */
    private static String name(String kind, Enum<?> type) {
        return kind + "_" + type.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Plain skin cubes all read from texture offset 0,0; other regions are chosen by calling
     * texOffs again partway through a builder.
     */
    private static net.minecraft.client.model.geom.builders.CubeListBuilder skin() {
        return net.minecraft.client.model.geom.builders.CubeListBuilder.create().texOffs(0, 0);
    }

    /**
     * Every variant is added to the same root at the same origin, so the variants overlap in
     * space. Only setupAnim's visibility pass keeps them from drawing on top of each other.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Torsos are centred on the body's vertical axis.
        root.addOrReplaceChild(name("torso", AlienGenome.Torso.BLOB),
                skin().addBox(-6f, -10f, -7f, 12, 10, 14)
                        .addBox(-4.5f, -12f, -5f, 9, 2, 10),
                PartPose.ZERO);
        root.addOrReplaceChild(name("torso", AlienGenome.Torso.SEGMENTED),
                skin().addBox(-4f, -7f, -12f, 8, 7, 7.5f)
                        .addBox(-5f, -8f, -4.5f, 10, 8, 9)
                        .addBox(-4.5f, -7f, 4.5f, 9, 7, 9),
                PartPose.ZERO);
        root.addOrReplaceChild(name("torso", AlienGenome.Torso.SLENDER),
                skin().addBox(-3f, -6f, -10f, 6, 6, 20)
                        .texOffs(HORN_U, HORN_V).addBox(-2f, -1f, -8f, 4, 1, 16),
                PartPose.ZERO);
        root.addOrReplaceChild(name("torso", AlienGenome.Torso.UPRIGHT),
                skin().addBox(-4.5f, -14f, -3f, 9, 14, 6)
                        .addBox(-3.5f, -10f, -4f, 7, 6, 1),
                PartPose.ZERO);

        head(root, AlienGenome.Head.BULB, skin()
                .addBox(-4f, -5f, -7f, 8, 9, 7)
                .addBox(-3.5f, -8f, -6.5f, 7, 3, 6)
                .texOffs(EYE_U, EYE_V)
                .addBox(-3f, -2f, -7.5f, 2, 2, 1)
                .addBox(1f, -2f, -7.5f, 2, 2, 1), -3.5f);
        head(root, AlienGenome.Head.SNOUT, skin()
                .addBox(-3f, -3f, -5f, 6, 6, 5)
                .addBox(-2f, -1f, -10f, 4, 3, 5)
                .texOffs(HORN_U, HORN_V).addBox(-1.5f, 2f, -9.5f, 3, 1, 4)
                .texOffs(EYE_U, EYE_V)
                .addBox(-3.5f, -2f, -4f, 1, 2, 2)
                .addBox(2.5f, -2f, -4f, 1, 2, 2), -2.5f);
        head(root, AlienGenome.Head.INSECT, skin()
                .addBox(-4f, -3f, -5f, 8, 5, 5)
                .texOffs(HORN_U, HORN_V)
                .addBox(-3.5f, 0f, -8f, 1.5f, 1.5f, 3)
                .addBox(2f, 0f, -8f, 1.5f, 1.5f, 3)
                .texOffs(EYE_U, EYE_V)
                .addBox(-5f, -3f, -4f, 2, 3, 3)
                .addBox(3f, -3f, -4f, 2, 3, 3), -2.5f);
        head(root, AlienGenome.Head.CYCLOPS, skin()
                .addBox(-4f, -4f, -6f, 8, 8, 6)
                .texOffs(HORN_U, HORN_V).addBox(-2f, 2.5f, -6.5f, 4, 1, 1)
                .texOffs(EYE_U, EYE_V)
                .addBox(-2f, -2.5f, -6.5f, 4, 4, 1), -3f);
        head(root, AlienGenome.Head.HAMMER, skin()
                .addBox(-2f, -2f, -5f, 4, 4, 5)
                .addBox(-7f, -2f, -6f, 14, 3, 3)
                .texOffs(EYE_U, EYE_V)
                .addBox(-7.5f, -1.5f, -5.5f, 1, 2, 2)
                .addBox(6.5f, -1.5f, -5.5f, 1, 2, 2), -3f);

        // Legs: jointed legs extend outward, toward the side their slot is placed on.
        for (int i = 0; i < LEG_SLOTS; i++) {
            // Even slots get side -1 and odd slots side +1, the same as setupAnim's s=0 and s=1
            // for slot r*2+s, so each jointed leg is built bending toward the side it is placed
            // on.
            float side = i % 2 == 0 ? -1f : 1f;
            root.addOrReplaceChild(name("leg", AlienGenome.Legs.STUMPY) + "_" + i,
                    skin().addBox(-2f, 0f, -2f, 4, 5, 4)
                            .addBox(-2.5f, 5f, -2.5f, 5, 1, 5), PartPose.ZERO);
            root.addOrReplaceChild(name("leg", AlienGenome.Legs.STILTS) + "_" + i,
                    skin().addBox(-1.5f, -1f, -1.5f, 3, 3, 3)
                            .addBox(-1f, 2f, -1f, 2, 13, 2), PartPose.ZERO);
            // For side -1 the upper bar runs from x -6 to 0 and the lower leg from -7 to -5, with
            // a 1-unit foot below it at y 10. For side +1 the shapes mirror to 0..6 and 5..7.
            root.addOrReplaceChild(name("leg", AlienGenome.Legs.JOINTED) + "_" + i,
                    skin().addBox(side < 0f ? -6f : 0f, -1f, -1f, 6, 2, 2)
                            .addBox(side < 0f ? -7f : 5f, 0f, -1f, 2, 10, 2)
                            .texOffs(HORN_U, HORN_V)
                            .addBox(side < 0f ? -6.5f : 5.5f, 10f, -0.5f, 1, 1, 1),
                    PartPose.ZERO);
            // Three 3-unit pieces are chained; each child is named "segment" and offset 3 down
            // from its parent, so the tentacle reaches 9 units. setupAnim walks the chain with two
            // getChild("segment") calls.
            PartDefinition tentacle = root.addOrReplaceChild(name("leg", AlienGenome.Legs.TENTACLE) + "_" + i,
                    skin().addBox(-1.5f, 0f, -1.5f, 3, 3, 3), PartPose.ZERO);
            tentacle.addOrReplaceChild("segment",
                    skin().addBox(-1.25f, 0f, -1.25f, 2.5f, 3, 2.5f),
                    PartPose.offset(0f, 3f, 0f))
                    .addOrReplaceChild("segment",
                            skin().addBox(-1f, 0f, -1f, 2, 3, 2),
                            PartPose.offset(0f, 3f, 0f));
        }

        // "_right" is built first and looked up first, so it lands at index 0; setupAnim then
        // places index 0 at negative x.
        for (String side : new String[] {"_right", "_left"}) {
            root.addOrReplaceChild(name("arm", AlienGenome.Arms.CLAWS) + side,
                    skin().addBox(-1f, 0f, -1f, 2, 6, 2)
                            .texOffs(HORN_U, HORN_V)
                            .addBox(-1.5f, 5f, -1.5f, 3, 1, 3)
                            .addBox(-1.5f, 6f, -1.5f, 1, 3, 1)
                            .addBox(0.5f, 6f, -1.5f, 1, 3, 1)
                            .addBox(-0.5f, 6f, 0.5f, 1, 2, 1),
                    PartPose.ZERO);
            root.addOrReplaceChild(name("arm", AlienGenome.Arms.TENTACLES) + side,
                    skin().addBox(-1f, 0f, -1f, 2, 3, 2), PartPose.ZERO)
                    .addOrReplaceChild("segment",
                            skin().addBox(-0.85f, 0f, -0.85f, 1.7f, 3, 1.7f),
                            PartPose.offset(0f, 3f, 0f))
                    .addOrReplaceChild("segment",
                            skin().addBox(-0.7f, 0f, -0.7f, 1.4f, 3, 1.4f),
                            PartPose.offset(0f, 3f, 0f));
            root.addOrReplaceChild(name("arm", AlienGenome.Arms.THIN) + side,
                    skin().addBox(-1f, 0f, -1f, 2, 9, 2)
                            .addBox(-1.5f, 9f, -1.5f, 3, 2, 3),
                    PartPose.ZERO);
        }

        // Three 5-unit pieces, each offset 5 along +z from its parent, give a 15-unit tail that
        // setupAnim bends joint by joint.
        root.addOrReplaceChild(name("tail", AlienGenome.Tail.LONG),
                skin().addBox(-1.5f, -1.5f, 0f, 3, 3, 5), PartPose.ZERO)
                .addOrReplaceChild("segment",
                        skin().addBox(-1.25f, -1.25f, 0f, 2.5f, 2.5f, 5),
                        PartPose.offset(0f, 0f, 5f))
                .addOrReplaceChild("segment",
                        skin().addBox(-1f, -1f, 0f, 2, 2, 5),
                        PartPose.offset(0f, 0f, 5f));
        // Each joint adds its own pitch (0.5, then 0.7, then 0.8 radians), so the rotations
        // accumulate into a curl. The barb hangs off the last segment at z 3, which is that
        // segment's depth.
        root.addOrReplaceChild(name("tail", AlienGenome.Tail.STINGER),
                skin().addBox(-1.5f, -1.5f, 0f, 3, 3, 4),
                PartPose.rotation(0.5f, 0f, 0f))
                .addOrReplaceChild("segment",
                        skin().addBox(-1.25f, -1.25f, 0f, 2.5f, 2.5f, 4),
                        PartPose.offsetAndRotation(0f, 0f, 4f, 0.7f, 0f, 0f))
                .addOrReplaceChild("segment",
                        skin().addBox(-1f, -1f, 0f, 2, 2, 3),
                        PartPose.offsetAndRotation(0f, 0f, 4f, 0.8f, 0f, 0f))
                .addOrReplaceChild("barb",
                        net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                                .texOffs(HORN_U, HORN_V)
                                .addBox(-0.5f, -0.5f, 0f, 1, 1, 2.5f),
                        PartPose.offsetAndRotation(0f, 0f, 3f, 0.8f, 0f, 0f));
        // The club head is offset 6 along z, exactly the shaft's length, so it starts at the
        // shaft's end.
        root.addOrReplaceChild(name("tail", AlienGenome.Tail.CLUB),
                skin().addBox(-1.5f, -1.5f, 0f, 3, 3, 6), PartPose.ZERO)
                .addOrReplaceChild("club",
                        skin().addBox(-2.5f, -2.5f, 0f, 5, 5, 5)
                                .texOffs(HORN_U, HORN_V)
                                .addBox(-0.5f, -4.5f, 2f, 1, 2, 1)
                                .addBox(-4.5f, -0.5f, 2f, 2, 1, 1)
                                .addBox(2.5f, -0.5f, 2f, 2, 1, 1),
                        PartPose.offset(0f, 0f, 6f));

        // Back features use only the horn texture region, so they start from a fresh builder
        // instead of skin().
        root.addOrReplaceChild(name("back", AlienGenome.Back.SPINES),
                net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                        .texOffs(HORN_U, HORN_V)
                        .addBox(-0.5f, -3f, -4.5f, 1, 3, 1)
                        .addBox(-0.5f, -4f, -0.5f, 1, 4, 1)
                        .addBox(-0.5f, -3f, 3.5f, 1, 3, 1),
                PartPose.ZERO);
        root.addOrReplaceChild(name("back", AlienGenome.Back.FIN),
                net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                        .texOffs(HORN_U, HORN_V)
                        .addBox(-0.5f, -4f, -5f, 1, 4, 10),
                PartPose.ZERO);

        // The 128x128 texture size must cover the horn and eye regions at v 112, which are 16 rows
        // tall before the bottom edge.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Adds the head and all four extras as its children for every head type; setupAnim later hides
     * all but the genome's chosen extra. The crown offset lifts each extra by the head type's top
     * value and moves it to crownZ along z.
     */
    private static void head(PartDefinition root, AlienGenome.Head type,
                             net.minecraft.client.model.geom.builders.CubeListBuilder cubes, float crownZ) {
        PartDefinition head = root.addOrReplaceChild(name("head", type), cubes, PartPose.ZERO);
        // Extras sit on the head's top, derived from the head's own height.
        PartPose crown = PartPose.offset(0f, -type.top, crownZ);
        // The hammer head is 14 wide, so its paired extras sit 4 units from centre instead of 2.
        // With spread 2, the antenna stalks span x -2.5..-1.5 and 1.5..2.5.
        float spread = type == AlienGenome.Head.HAMMER ? 4f : 2f;
        head.addOrReplaceChild(name("extra", AlienGenome.HeadExtra.ANTENNAE),
                skin().addBox(-spread - 0.5f, -5f, -0.5f, 1, 5, 1)
                        .addBox(spread - 0.5f, -5f, -0.5f, 1, 5, 1)
                        .texOffs(EYE_U, EYE_V)
                        .addBox(-spread - 1f, -6.5f, -1f, 2, 2, 2)
                        .addBox(spread - 1f, -6.5f, -1f, 2, 2, 2), crown);
        head.addOrReplaceChild(name("extra", AlienGenome.HeadExtra.HORNS),
                net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                        .texOffs(HORN_U, HORN_V)
                        .addBox(-spread - 1.5f, -3f, -0.5f, 1, 3, 1)
                        .addBox(spread + 0.5f, -3f, -0.5f, 1, 3, 1)
                        .addBox(-spread - 2.5f, -4.5f, -0.5f, 1, 2, 1)
                        .addBox(spread + 1.5f, -4.5f, -0.5f, 1, 2, 1), crown);
        head.addOrReplaceChild(name("extra", AlienGenome.HeadExtra.CREST),
                net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                        .texOffs(HORN_U, HORN_V)
                        .addBox(-0.5f, -4f, -3f, 1, 4, 7), crown);
        head.addOrReplaceChild(name("extra", AlienGenome.HeadExtra.EYESTALKS),
                skin().addBox(-spread, -4f, -0.5f, 1, 4, 1)
                        .addBox(spread - 1f, -4f, -0.5f, 1, 4, 1)
                        .texOffs(EYE_U, EYE_V)
                        .addBox(-spread - 0.5f, -6f, -1f, 2, 2, 2)
                        .addBox(spread - 1.5f, -6f, -1f, 2, 2, 2), crown);
    }

    @Override
    public void setupAnim(AlienRenderState state) {
        super.setupAnim(state);
        // This hide-all pass also reaches the root, which is why the root is switched back on
        // straight after.
        for (net.minecraft.client.model.geom.ModelPart part : root().getAllParts()) {
            part.visible = false;
        }
        root().visible = true;
        AlienGenome genome = state.genome;
        // With no genome, only the empty root remains visible, so nothing is drawn.
        if (genome == null) {
            return;
        }
        AlienGenome.Torso type = genome.torso();
        float walk = state.walkAnimationPos;
        // Capping speed at 1 keeps swing amplitudes within their designed range when the entity
        // moves fast.
        float speed = Math.min(1f, state.walkAnimationSpeed);
        float age = state.ageInTicks;
        // Hip height depends on the leg type's length.
        float hips = 24f - genome.legs().length;

        ModelPart torso = show(torsos.get(type));
        torso.y = hips;
        torso.y += Mth.sin(age * 0.08f) * 0.3f; // idle breathing

        // Subtracting moves upward, so top is the torso's upper edge. For example, hips 18 and
        // height 10 give top 8.
        float top = hips - type.height;
        // Each entry is a z position for one left/right pair, so rows.length pairs use the first 2
        // × rows.length slots.
        float[] rows = type.legRows(genome.legPairs());
        ModelPart[] slots = legs.get(genome.legs());
        for (int r = 0; r < rows.length; r++) {
            for (int s = 0; s < 2; s++) {
                ModelPart leg = show(slots[r * 2 + s]);
                float side = s == 0 ? -1f : 1f;
                // Upright torsos keep the legs 2.5 from centre; other torsos tuck them 1 unit
                // inside the torso's half-width.
                leg.x = side * (type.upright ? 2.5f : type.halfWidth - 1f);
                leg.y = hips;
                leg.z = rows[r];
                // Diagonal pairs swing together.
                float swing = Mth.cos(walk * 0.6662f + ((r + s) % 2 == 0 ? 0f : Mth.PI)) * speed;
                switch (genome.legs()) {
                    case JOINTED -> {
                        leg.yRot = swing * 0.5f; // splayed paces
                        // max(0, -swing) is nonzero only during the negative half of the swing,
                        // and side mirrors the roll for each side.
                        leg.zRot = side * Math.max(0f, -swing) * 0.25f; // lift on the back swing
                    }
                    case TENTACLE -> {
                        leg.xRot = swing * 0.6f;
                        // Adding the row and side to the phase keeps each tentacle's wave out of
                        // step with the others.
                        float wave = Mth.sin(age * 0.2f + r + s * 2) * 0.25f;
                        net.minecraft.client.model.geom.ModelPart segment = leg.getChild("segment");
                        segment.xRot = wave + swing * 0.3f;
                        segment.getChild("segment").xRot = wave + swing * 0.3f;
                    }
                    // This branch covers STUMPY and STILTS, which only pitch forward and back.
                    default -> leg.xRot = swing * 1.1f;
                }
            }
        }

        ModelPart[] armPair = arms.get(genome.arms());
        if (armPair != null) {
            for (int s = 0; s < 2; s++) {
                ModelPart arm = show(armPair[s]);
                float side = s == 0 ? -1f : 1f;
                // The right arm (s=0) gets a π phase offset, so the two arms swing opposite each
                // other.
                float swing = Mth.cos(walk * 0.6662f + (s == 0 ? Mth.PI : 0f)) * speed;
                if (type.upright) {
                    arm.x = side * (type.halfWidth + 1f);
                    arm.y = top + 1.5f;
                    arm.z = 0f;
                    arm.xRot = swing * 0.8f;
                } else {
                    arm.x = side * type.halfWidth;
                    arm.y = hips - type.height * 0.45f;
                    arm.z = type.front + 2.5f;
                    arm.xRot = -0.9f + swing * 0.4f;
                }
                // The side sign tilts both arms outward by a base 0.12 radians, with a slow idle
                // sway of ±0.06 on top.
                arm.zRot = side * (0.12f + Mth.sin(age * 0.09f) * 0.06f);
                if (genome.arms() == AlienGenome.Arms.TENTACLES) {
                    net.minecraft.client.model.geom.ModelPart segment = arm.getChild("segment");
                    segment.xRot = Mth.sin(age * 0.15f + s) * 0.4f;
                    segment.getChild("segment").xRot = Mth.sin(age * 0.15f + s + 1) * 0.5f;
                }
            }
        }

        ModelPart head = show(heads.get(genome.head()));
        if (type.upright) {
            head.y = top - 4f;
            head.z = 2f;
        } else {
            head.y = hips - type.height * 0.6f;
            head.z = type.front + 0.5f;
        }
        // The head yaw is limited to ±60 degrees before conversion to radians; the pitch passes
        // through unclamped.
        head.yRot = Mth.clamp(state.yRot, -60f, 60f) * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        // show(head) just made every extra visible, so this pass must come after it to leave only
        // the chosen one showing. NONE is skipped because no child carries its name.
        for (AlienGenome.HeadExtra extra : AlienGenome.HeadExtra.values()) {
            if (extra != AlienGenome.HeadExtra.NONE) {
                head.getChild(name("extra", extra)).visible = extra == genome.headExtra();
            }
        }
        // Only the stalked extras sway; horns and the crest stay fixed to the head.
        if (genome.headExtra() == AlienGenome.HeadExtra.ANTENNAE
                || genome.headExtra() == AlienGenome.HeadExtra.EYESTALKS) {
            net.minecraft.client.model.geom.ModelPart extra = head.getChild(name("extra", genome.headExtra()));
            extra.zRot = Mth.sin(age * 0.12f) * 0.1f;
            extra.xRot = Mth.cos(age * 0.1f) * 0.08f;
        }

        // NONE has no map entry, so a null here means the genome has no tail.
        ModelPart tail = tails.get(genome.tail());
        if (tail != null) {
            show(tail);
            tail.y = type.upright ? hips - 2f : hips - type.height * 0.5f;
            tail.z = type.back - 0.5f;
            float wag = Mth.sin(age * 0.15f + walk * 0.3f);
            // LONG splits the wag across all three joints, so its yaw adds up along the tail.
            switch (genome.tail()) {
                case LONG -> {
                    tail.xRot = type.upright ? -0.5f : 0.15f;
                    tail.yRot = wag * 0.3f;
                    net.minecraft.client.model.geom.ModelPart segment = tail.getChild("segment");
                    segment.yRot = wag * 0.3f;
                    segment.getChild("segment").yRot = wag * 0.35f;
                }
                case STINGER -> tail.yRot = wag * 0.1f;
                case CLUB -> {
                    tail.xRot = 0.25f;
                    tail.yRot = wag * 0.2f;
                }
                default -> {
                }
            }
            showChildren(tail);
        }

        // As with tails, a null from the map means no back feature.
        ModelPart back = backs.get(genome.back());
        if (back != null) {
            show(back);
            if (type.upright) {
                back.y = hips - type.height * 0.6f;
                back.z = 3f;
                // Turn the feature so it points backward off the upright torso.
                back.xRot = -Mth.HALF_PI;
            } else {
                back.y = top;
                // The segmented torso is centred on z 0; the other torsos sit the feature half a
                // unit forward.
                back.z = type == AlienGenome.Torso.SEGMENTED ? 0f : -0.5f;
            }
        }
    }

    /**
     * Turns on the part and its whole subtree, and returns the part so callers can show and pose
     * it in one step.
     */
    private ModelPart show(ModelPart part) {
        part.visible = true;
        showChildren(part);
        return part;
    }

    /**
     * Forces every descendant back to visible, undoing the earlier hide-all for this subtree.
     */
    private void showChildren(ModelPart part) {
        part.getAllParts().forEach(child -> child.visible = true);
    }
}
