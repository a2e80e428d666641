// Stand-in for the host (Minecraft): net.minecraft.client.CameraType, first person or a camera detached behind or in front of the player.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
