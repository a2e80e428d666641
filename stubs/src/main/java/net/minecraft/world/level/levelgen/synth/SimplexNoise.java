// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.synth.SimplexNoise, seeded 2D/3D simplex noise (values about -1..1).
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

public class SimplexNoise {
    /** The 12 edge midpoints of a cube, the gradient set of classic simplex noise. */
    private static final int[][] GRADIENTS = {
            {1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0},
            {1, 0, 1}, {-1, 0, 1}, {1, 0, -1}, {-1, 0, -1},
            {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}};
    private static final double SQRT_3 = Math.sqrt(3.0);
    private static final double F2 = 0.5 * (SQRT_3 - 1.0);
    private static final double G2 = (3.0 - SQRT_3) / 6.0;
    private static final double F3 = 1.0 / 3.0;
    private static final double G3 = 1.0 / 6.0;

    /** A seeded permutation of 0..255, doubled so lookups need no wrapping. */
    private final int[] perm = new int[512];
    private final double xo, yo, zo;

    public SimplexNoise(final RandomSource random) {
        xo = random.nextDouble() * 256.0;
        yo = random.nextDouble() * 256.0;
        zo = random.nextDouble() * 256.0;
        for (int i = 0; i < 256; i++) perm[i] = i;
        // The shuffle here runs from the top index down, whereas Minecraft swaps upward from index
        // 0 with nextInt(256 - i), so the same seed gives a different permutation and different
        // noise than in the game.
        for (int i = 255; i > 0; i--) {
            final int j = random.nextInt(i + 1);
            final int swap = perm[i];
            perm[i] = perm[j];
            perm[j] = swap;
        }
        System.arraycopy(perm, 0, perm, 256, 256);
    }

    private int p(final int i) {
        return perm[i & 511];
    }

    private static double corner(final int gradient, final double x, final double y, final double z, final double falloff) {
        double t = falloff - x * x - y * y - z * z;
        if (t < 0) return 0;
        t *= t;
        final int[] g = GRADIENTS[gradient];
        return t * t * (g[0] * x + g[1] * y + g[2] * z);
    }

    public double getValue(final double x, final double y) {
        final double px = x + xo, py = y + yo;
        // Skew into the triangular grid and find the cell's origin corner.
        final double s = (px + py) * F2;
        final int i = (int) Math.floor(px + s);
        final int j = (int) Math.floor(py + s);
        final double t = (i + j) * G2;
        final double x0 = px - (i - t), y0 = py - (j - t);
        // Which of the two triangles of the cell the point is in.
        final int i1 = x0 > y0 ? 1 : 0, j1 = x0 > y0 ? 0 : 1;
        final double x1 = x0 - i1 + G2, y1 = y0 - j1 + G2;
        final double x2 = x0 - 1.0 + 2.0 * G2, y2 = y0 - 1.0 + 2.0 * G2;
        final int ii = i & 255, jj = j & 255;
        final double n = corner(p(ii + p(jj)) % 12, x0, y0, 0, 0.5)
                + corner(p(ii + i1 + p(jj + j1)) % 12, x1, y1, 0, 0.5)
                + corner(p(ii + 1 + p(jj + 1)) % 12, x2, y2, 0, 0.5);
        return 70.0 * n;
    }

    public double getValue(final double x, final double y, final double z) {
        final double px = x + xo, py = y + yo, pz = z + zo;
        final double s = (px + py + pz) * F3;
        final int i = (int) Math.floor(px + s);
        final int j = (int) Math.floor(py + s);
        final int k = (int) Math.floor(pz + s);
        final double t = (i + j + k) * G3;
        final double x0 = px - (i - t), y0 = py - (j - t), z0 = pz - (k - t);
        // The second and third corners of the tetrahedron, by the order of x0, y0, z0.
        final int i1, j1, k1, i2, j2, k2;
        if (x0 >= y0) {
            if (y0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
            else if (x0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 0; k2 = 1; }
            else { i1 = 0; j1 = 0; k1 = 1; i2 = 1; j2 = 0; k2 = 1; }
        } else {
            if (y0 < z0) { i1 = 0; j1 = 0; k1 = 1; i2 = 0; j2 = 1; k2 = 1; }
            else if (x0 < z0) { i1 = 0; j1 = 1; k1 = 0; i2 = 0; j2 = 1; k2 = 1; }
            else { i1 = 0; j1 = 1; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
        }
        final double x1 = x0 - i1 + G3, y1 = y0 - j1 + G3, z1 = z0 - k1 + G3;
        final double x2 = x0 - i2 + 2.0 * G3, y2 = y0 - j2 + 2.0 * G3, z2 = z0 - k2 + 2.0 * G3;
        final double x3 = x0 - 1.0 + 3.0 * G3, y3 = y0 - 1.0 + 3.0 * G3, z3 = z0 - 1.0 + 3.0 * G3;
        final int ii = i & 255, jj = j & 255, kk = k & 255;
        final double n = corner(p(ii + p(jj + p(kk))) % 12, x0, y0, z0, 0.6)
                + corner(p(ii + i1 + p(jj + j1 + p(kk + k1))) % 12, x1, y1, z1, 0.6)
                + corner(p(ii + i2 + p(jj + j2 + p(kk + k2))) % 12, x2, y2, z2, 0.6)
                + corner(p(ii + 1 + p(jj + 1 + p(kk + 1))) % 12, x3, y3, z3, 0.6);
        return 32.0 * n;
    }
}
