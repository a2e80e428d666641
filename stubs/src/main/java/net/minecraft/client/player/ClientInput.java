// Stand-in for the host (Minecraft): net.minecraft.client.player.ClientInput, the movement keys the local player holds.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;

public class ClientInput {
    public Input keyPresses = Input.EMPTY;

    /** Reads the movement keys for this tick. */
    public void tick(Options options) {
        keyPresses = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(),
                options.keySprint.isDown());
    }
}
