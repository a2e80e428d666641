// Stand-in for the host (Minecraft): net.minecraft.client.model.geom.ModelLayerLocation, names one model layer (model id + layer name).
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
