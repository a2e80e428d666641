/*
 * Flips a carried door, trapdoor or fence gate by editing the ship's structure rather than any
 * world block. toggle first checks the block with isDoor, computes the new OPEN value once and
 * uses it for every changed cell and for the sound. The new structure is stored before the sound
 * plays and the update is sent, so clients learn only states the server already holds.
 */
package com.calrerel.entity;

import com.calrerel.mixin.FenceGateTypeAccessor;
import com.calrerel.mixin.TrapDoorTypeAccessor;
import com.calrerel.network.ShipBlockStatesPayload;
import com.calrerel.ship.ShipStructure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.phys.Vec3;

/**
 * Toggles doors living in a ship's structure: the state change is applied to the
 * carried blocks, on both halves of a tall door, and sent to everyone watching
 * the ship.
 */
public final class ShipDoors {
    private ShipDoors() {}

    /**
     * Every block family accepted here has an OPEN property, which toggle reads without further
     * checks.
     */
    public static boolean isDoor(BlockState state) {
        return state.getBlock() instanceof DoorBlock
                || state.getBlock() instanceof TrapDoorBlock
                || state.getBlock() instanceof FenceGateBlock;
    }

    /**
     * Flips an open state of a door block in the structure (the other half of a
     * tall door follows too), animated for viewers. False for non-doors.
     */
    public static boolean toggle(StarshipEntity ship, BlockPos local) {
        ShipStructure structure = ship.structure();
        if (structure == null) return false;
        BlockState state = structure.stateAt(local);
        if (!isDoor(state)) return false;

        // A closed door gives open = true, and the same value is applied to both halves so they
        // cannot disagree.
        boolean open = !state.getValue(BlockStateProperties.OPEN);
        // Insertion order keeps the clicked cell first, and the payload later reads keys and
        // values in matching order.
        Map<BlockPos, BlockState> changed = new LinkedHashMap<>();
        changed.put(local, state.setValue(BlockStateProperties.OPEN, open));

        if (state.getBlock() instanceof DoorBlock) {
            // A lower half at y = 2 pairs with y = 3, and an upper half at y = 3 pairs with y = 2.
            BlockPos other = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                    ? local.above() : local.below();
            BlockState otherState = structure.stateAt(other);
            // The partner changes only if it is the same block with the opposite half, so a
            // missing or mismatched neighbour leaves just the clicked half toggled.
            if (otherState.is(state.getBlock())
                    && otherState.getValue(DoorBlock.HALF) != state.getValue(DoorBlock.HALF)) {
                changed.put(other, otherState.setValue(BlockStateProperties.OPEN, open));
            }
        }

        ship.replaceStructure(structure.withStates(changed));

        // The sound plays at the block's centre, converted from ship-local to world coordinates,
        // with pitch between 0.9 and 1.0.
        Vec3 at = ship.toWorld(Vec3.atCenterOf(local));
        ship.level().playSound(null, at.x, at.y, at.z, sound(state, open),
                SoundSource.BLOCKS, 1.0F, ship.getRandom().nextFloat() * 0.1F + 0.9F);

        // Position i in the first list matches state i in the second.
        var payload = new ShipBlockStatesPayload(ship.getId(), new ArrayList<>(changed.keySet()),
                new ArrayList<>(changed.values()));
        for (var player : PlayerLookup.tracking(ship)) {
            ServerPlayNetworking.send(player, payload);
        }
        return true;
    }

    /** The right sound set per door kind, straight from the block's family. */
    private static SoundEvent sound(BlockState state, boolean open) {
        if (state.getBlock() instanceof DoorBlock door) {
            return open ? door.type().doorOpen() : door.type().doorClose();
        }
        if (state.getBlock() instanceof TrapDoorBlock trapDoor) {
            BlockSetType type = ((TrapDoorTypeAccessor) trapDoor).starships$type();
            return open ? type.trapdoorOpen() : type.trapdoorClose();
        }
        // Only fence gates reach this line, because isDoor admits no other kind.
        WoodType type = ((FenceGateTypeAccessor) state.getBlock()).starships$type();
        return open ? type.fenceGateOpen() : type.fenceGateClose();
    }
}
