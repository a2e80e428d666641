/*
 * Checks that Galaxy.of is deterministic: seed 42 twice gives equal names and systems, while seed
 * 43 gives other systems.
 */
package com.calrerel.space;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GalaxyTest {
    @Test
    void theSameSeedGivesTheSameGalaxyAndAnotherSeedAnother() {
        Galaxy a = Galaxy.of(42L);
        Galaxy b = Galaxy.of(42L);
        assertEquals(a.name(), b.name());
        assertEquals(a.systems(), b.systems());
        assertNotEquals(a.systems(), Galaxy.of(43L).systems());
    }
}
