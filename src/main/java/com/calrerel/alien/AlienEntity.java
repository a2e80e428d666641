/*
 * Defines an alien mob whose body, stats, voice and behaviour come from an AlienGenome kept in
 * synced entity data, so the client renders the same creature the server rolled. On its first
 * server tick an alien with no genome rolls a species seeded by its UUID; setSpecies writes the
 * genome fields and applies attributes and size, and onSyncedDataUpdated drops the decoded cache
 * whenever a genome field changes. The alien can be made a citizen of a civilization, which pins
 * it to a home area and turns interaction into a vanilla merchant screen whose offers are built
 * lazily from the civilization's era and seeds. Temperament gates which AI goals may run, and the
 * genome and citizen state are written to and restored from the save data.
 */
package com.calrerel.alien;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class AlienEntity extends PathfinderMob implements Merchant {
    /**
     * The four integer keys hold the packed genome: parts, then the skin, accent and eye values
     * that AlienGenome.unpack takes in that order.
     */
    private static final EntityDataAccessor<Integer> PARTS = SynchedEntityData.defineId(
            AlienEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SKIN = SynchedEntityData.defineId(
            AlienEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ACCENT = SynchedEntityData.defineId(
            AlienEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> EYES = SynchedEntityData.defineId(
            AlienEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> SPECIES = SynchedEntityData.defineId(
            AlienEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> CITIZEN = SynchedEntityData.defineId(
            AlienEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Sentinel in PARTS meaning no species has been rolled yet; hasGenome, tick and the save code
     * all test against it.
     */
    private static final int NO_GENOME = -1;

    /**
     * Decoded genome, cached until one of the synced genome fields changes.
     * The synced entity data is the authoritative copy.
     */
    private @Nullable AlienGenome genome;

    public AlienEntity(EntityType<? extends AlienEntity> type, Level world) {
        super(type, world);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete, so the priority argument decides order, not the
        // order of these calls; PanicGoal at 1 preempts the melee attack at 2 for passive aliens.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.6) {
            @Override
            public boolean canUse() {
                return temperament() == AlienGenome.Temperament.PASSIVE && super.canUse();
            }
        });
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3, true));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Walk back inside the restriction radius (a citizen's home) when outside it.
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.9));

        // Fight back against attackers unless passive; passive aliens panic instead.
        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                return temperament() != AlienGenome.Temperament.PASSIVE && super.canUse();
            }

            @Override
            protected void alertOther(Mob other, LivingEntity attacker) {
                // Citizens rally fellow citizens of the same civilization,
                // wanderers only their own species. Passive kin stay out of it.
                if (other instanceof AlienEntity alien
                        && alien.temperament() != AlienGenome.Temperament.PASSIVE
                        && (isCitizen()
                                ? alien.isCitizen() && alien.civilization.equals(civilization)
                                : !alien.isCitizen() && alien.speciesName().equals(speciesName()))) {
                    super.alertOther(other, attacker);
                }
            }
        }.setAlertOthers());
        // Only aggressive wanderers seek out players, and never on peaceful difficulty; citizens
        // report NEUTRAL and so never pass this check.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true) {
            @Override
            public boolean canUse() {
                return temperament() == AlienGenome.Temperament.AGGRESSIVE
                        && level().getDifficulty() != Difficulty.PEACEFUL && super.canUse();
            }
        });
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults match the fallbacks in genome() and readAdditionalSaveData, so an alien
        // without stored values decodes the same way everywhere.
        builder.define(PARTS, NO_GENOME);
        builder.define(SKIN, 0xFFFFFF);
        builder.define(ACCENT, 0x808080);
        builder.define(EYES, 0xFFFF00);
        builder.define(SPECIES, "");
        builder.define(CITIZEN, false);
    }

    public AlienGenome genome() {
        if (genome == null) {
            int parts = entityData.get(PARTS);
            if (parts == NO_GENOME) {
                // No genome stored yet: hand out a neutral placeholder so every
                // getter that depends on it stays safe, without caching.
                return AlienGenome.unpack(0, 0xFFFFFF, 0x808080, 0xFFFF00);
            }
            // Cached here only once a real genome exists; onSyncedDataUpdated clears it again when
            // any of the four genome keys change.
            genome = AlienGenome.unpack(parts, entityData.get(SKIN),
                    entityData.get(ACCENT), entityData.get(EYES));
        }
        return genome;
    }

    public boolean hasGenome() {
        return entityData.get(PARTS) != NO_GENOME;
    }

    public AlienGenome.Temperament temperament() {
        // Citizens always report NEUTRAL whatever their genome says, so they never panic and never
        // hunt players, yet still fight back through HurtByTargetGoal.
        return isCitizen() ? AlienGenome.Temperament.NEUTRAL : genome().temperament();
    }

    /** Whether this alien belongs to a civilization. */
    public boolean isCitizen() {
        return entityData.get(CITIZEN);
    }

    /** Id of the civilization this citizen belongs to — "" for a wanderer. */
    private String civilization = "";
    /** Centre of this citizen's restriction area. */
    private BlockPos home = BlockPos.ZERO;
    private int homeRadius;
    /** Technology era of the civilization, shown in the trade screen and used for offers. */
    private Civilization.Era era = Civilization.Era.STONE;
    /** Seed of the civilization, used to build the offers. */
    private long civSeed;
    /** Trader seed, used to build the offers. */
    private long traderSeed;
    /** Trade offers, built on first access. */
    private @Nullable MerchantOffers offers;

    public String civilization() {
        return civilization;
    }

    /**
     * Turns this alien into a citizen of {@code civ}, persistent and restricted
     * to {@code radius} blocks around {@code home}.
     */
    public void makeCitizen(Civilization civ, BlockPos home, int radius, long trader) {
        // The citizen flag is synced, but the civilization id, home, era and seeds below live only
        // on this side and reach disk through addAdditionalSaveData.
        entityData.set(CITIZEN, true);
        this.civilization = civ.bodyId();
        this.home = home;
        this.homeRadius = radius;
        this.era = civ.era();
        this.civSeed = civ.seed();
        this.traderSeed = trader;
        // Clearing the cache makes getOffers build a new list from the new era and seeds instead
        // of keeping a wanderer's empty list.
        this.offers = null; // rebuilt on next access
        // Persistence keeps the citizen from despawning, and setHomeTo gives
        // MoveTowardsRestrictionGoal the area to walk back into.
        setPersistenceRequired();
        setHomeTo(home, radius);
    }

    // Citizens open a trade screen when interacted with; anyone else (or a
    // citizen targeting this player) behaves as a normal mob.
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // A citizen that is currently targeting this player refuses to trade and falls back to
        // normal mob interaction.
        if (!isCitizen() || !isAlive() || getTarget() == player) {
            return super.mobInteract(player, hand);
        }
        // The screen opens only on the server, only when nobody else is trading and there is at
        // least one offer; the client still returns SUCCESS so the interaction is consumed on both
        // sides.
        if (!level().isClientSide() && tradingPlayer == null && !getOffers().isEmpty()) {
            setTradingPlayer(player);
            openTradingScreen(player,
                    Component.literal(speciesName() + " trader (" + era.displayName + ")"), 1);
        }
        return InteractionResult.SUCCESS;
    }

    // --- Merchant plumbing -----------------------------------------------
    // The vanilla merchant screen handles the trading UI; the alien never
    // levels up.

    private @Nullable Player tradingPlayer;

    @Override
    public void setTradingPlayer(@Nullable Player player) {
        tradingPlayer = player;
    }

    @Override
    public @Nullable Player getTradingPlayer() {
        return tradingPlayer;
    }

    @Override
    public MerchantOffers getOffers() {
        // Citizens offer their civilization's trades; wanderers trade nothing.
        if (offers == null) {
            // The list is built once and cached; a wanderer caches an empty list, which
            // makeCitizen later clears. The trader's skin value is mapped to its nearest dye
            // before being passed along with the era and both seeds.
            offers = isCitizen()
                    ? Civilization.offers(era, civSeed,
                            Civilization.nearestDye(genome().skin()), traderSeed)
                    : new MerchantOffers();
        }
        return offers;
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        offer.increaseUses();
        // A negative timer restarts the ambient sound countdown so the idle sound does not play
        // right on top of this trade sound.
        ambientSoundTime = -getAmbientSoundInterval();
        SoundEvent sound = getAmbientSound();
        if (sound != null) {
            playSound(sound, getSoundVolume(), getVoicePitch());
        }
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
        // No reaction to trade selection changes.
    }

    @Override
    public int getVillagerXp() {
        return 0;
    }

    @Override
    public void overrideXp(int xp) {
        // Aliens have no trading experience.
    }

    @Override
    public boolean showProgressBar() {
        return false;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        SoundEvent sound = getAmbientSound();
        // The fallback covers a null ambient sound, which the getter's nullable signature allows.
        return sound != null ? sound : SoundEvents.UI_BUTTON_CLICK.value();
    }

    @Override
    public boolean isClientSide() {
        return level().isClientSide();
    }

    @Override
    public boolean stillValid(Player player) {
        // The squared distance limit of 64 keeps the screen open only while the player stays
        // within 8 blocks.
        return tradingPlayer == player && isAlive() && player.distanceToSqr(this) < 64.0;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Close the trade screen when the trader is hit by an entity.
        if (tradingPlayer != null && source.getEntity() != null) {
            if (tradingPlayer instanceof ServerPlayer trader) {
                trader.closeContainer();
            }
            tradingPlayer = null;
        }
        return super.hurtServer(level, source, amount);
    }

    public String speciesName() {
        return entityData.get(SPECIES);
    }

    /** Applies a species: synced genome, name, attributes and size. */
    public void setSpecies(AlienGenome genome, String name) {
        // Each set here triggers onSyncedDataUpdated, which nulls the cache, so the decoded genome
        // is stored only after all four writes or it would be wiped again.
        entityData.set(PARTS, genome.packParts());
        entityData.set(SKIN, genome.skin());
        entityData.set(ACCENT, genome.accent());
        entityData.set(EYES, genome.eyes());
        entityData.set(SPECIES, name);
        this.genome = genome;

        // Health is reset to the new maximum so a freshly rolled species starts at full health,
        // and refreshDimensions applies the genome's width and height.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(genome.maxHealth());
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(genome.speed());
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(genome.attackDamage());
        getAttribute(Attributes.SCALE).setBaseValue(genome.scale());
        setHealth(getMaxHealth());
        refreshDimensions();
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Runs on both sides when a genome key changes, so the client rebuilds its cached genome
        // and hitbox as soon as the server's values arrive.
        if (key == PARTS || key == SKIN || key == ACCENT || key == EYES) {
            genome = null;
            refreshDimensions();
        }
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Dimensions can be queried during construction, before entityData is set up.
        if (entityData == null) {
            return super.getDefaultDimensions(pose);
        }
        AlienGenome g = genome();
        // Eye height is 80 percent of body height; a genome height of 2.0 gives eyes at 1.6.
        return EntityDimensions
                .scalable(g.width(), g.height())
                .withEyeHeight(g.height() * 0.8F);
    }

    @Override
    public void tick() {
        // An alien without a genome rolls a species seeded by its UUID.
        if (!level().isClientSide() && !hasGenome()) {
            // Seeding from the UUID means the same entity always rolls the same species and name;
            // only the server rolls, and the client receives the result through synced data.
            Random random = new Random(getUUID().getLeastSignificantBits());
            setSpecies(AlienGenome.random(random, null), AlienLife.speciesName(random));
        }
        super.tick();
    }

    @Override
    protected Component getTypeName() {
        String name = speciesName();
        // Until a species is rolled the name is empty and the registered type name is shown
        // instead.
        return name.isEmpty() ? super.getTypeName() : Component.literal(name);
    }

    // Sounds are borrowed from vanilla mobs, chosen by the genome's voice type.

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Voice values 0 to 2 pick specific vanilla sounds; any other value falls to the last
        // branch. The hurt and death sounds below use the same mapping.
        return switch (genome().voice()) {
            case 0 -> SoundEvents.FROG_AMBIENT;
            case 1 -> SoundEvents.STRIDER_AMBIENT;
            case 2 -> SoundEvents.SNIFFER_IDLE;
            default -> SoundEvents.SHULKER_AMBIENT;
        };
    }

    @Override
    protected @Nullable SoundEvent getHurtSound(DamageSource source) {
        return switch (genome().voice()) {
            case 0 -> SoundEvents.FROG_HURT;
            case 1 -> SoundEvents.STRIDER_HURT;
            case 2 -> SoundEvents.SNIFFER_HURT;
            default -> SoundEvents.SHULKER_HURT;
        };
    }

    @Override
    protected @Nullable SoundEvent getDeathSound() {
        return switch (genome().voice()) {
            case 0 -> SoundEvents.FROG_DEATH;
            case 1 -> SoundEvents.STRIDER_DEATH;
            case 2 -> SoundEvents.SNIFFER_DEATH;
            default -> SoundEvents.SHULKER_DEATH;
        };
    }

    /** Bigger body, deeper voice. */
    public float getVoicePitch() {
        // Pitch falls as scale grows, then varies by up to 10 percent either way; scale 1.0 gives
        // 1.0 times 0.9 to 1.1, while scale 2.0 gives 0.5 times that range, so 0.45 to 0.55.
        return (1.5f - 0.5f * genome().scale()) * (0.9f + random.nextFloat() * 0.2f);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Genome keys are written only after a species exists, so an unrolled alien saves nothing
        // here and rolls again from its UUID on load.
        if (hasGenome()) {
            output.putInt("alien_parts", entityData.get(PARTS));
            output.putInt("alien_skin", entityData.get(SKIN));
            output.putInt("alien_accent", entityData.get(ACCENT));
            output.putInt("alien_eyes", entityData.get(EYES));
            output.putString("alien_species", speciesName());
        }
        // Citizen fields are written only for citizens; on load a non-empty civilization id is
        // what marks the alien as a citizen again.
        if (isCitizen()) {
            output.putString("civilization", civilization);
            output.putLong("home", home.asLong());
            output.putInt("home_radius", homeRadius);
            output.putInt("era", era.ordinal());
            output.putLong("civ_seed", civSeed);
            output.putLong("trader", traderSeed);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing parts key leaves the synced data at its sentinel, so tick rolls the species as
        // for a new alien.
        int parts = input.getIntOr("alien_parts", NO_GENOME);
        if (parts != NO_GENOME) {
            entityData.set(PARTS, parts);
            entityData.set(SKIN, input.getIntOr("alien_skin", 0xFFFFFF));
            entityData.set(ACCENT, input.getIntOr("alien_accent", 0x808080));
            entityData.set(EYES, input.getIntOr("alien_eyes", 0xFFFF00));
            entityData.set(SPECIES, input.getStringOr("alien_species", ""));
            // Dropping the cache and refreshing dimensions makes the restored genome take effect
            // at once instead of a stale or placeholder one.
            genome = null;
            refreshDimensions();
        }
        String civ = input.getStringOr("civilization", "");
        if (!civ.isEmpty()) {
            entityData.set(CITIZEN, true);
            civilization = civ;
            home = BlockPos.of(input.getLongOr("home", 0L));
            // A saved citizen missing its radius falls back to 32 blocks around its home.
            homeRadius = input.getIntOr("home_radius", 32);
            // floorMod keeps any stored ordinal within the era list: a stored -1 maps to the last
            // era, and a value equal to the era count wraps to the first.
            era = Civilization.Era.values()[Math.floorMod(
                    input.getIntOr("era", 0), Civilization.Era.values().length)];
            civSeed = input.getLongOr("civ_seed", 0L);
            traderSeed = input.getLongOr("trader", 0L);
            offers = null;
            // Restores the restriction area, since it is rebuilt from the saved home and radius
            // rather than kept elsewhere.
            setHomeTo(home, homeRadius);
        }
    }
}
