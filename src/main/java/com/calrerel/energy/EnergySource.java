package com.calrerel.energy;

/** Anything that produces FE a {@link EnergyNetwork} can pull from. */
public interface EnergySource {
    /** Takes up to {@code max} FE; returns the amount actually removed. */
    int extractEnergy(int max);

    /** FE/t this source currently supplies. */
    int productionRate();
}
