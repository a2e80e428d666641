package com.calrerel.space;

/** Star classes with their colours, globe radii and generation weights (red dwarfs
    most common, blue giants rarest). */
public enum StarClass {
	/**
	 * The weights add up to exactly 1.0. The colours are opaque ARGB, with alpha 0xFF.
	 */
	O("Blue giant (O)", 0xFF9BB0FF, 330, 0.004),
	B("Blue-white star (B)", 0xFFAABFFF, 310, 0.02),
	A("White star (A)", 0xFFCAD7FF, 270, 0.04),
	F("Yellow-white star (F)", 0xFFF8F7FF, 240, 0.07),
	G("Yellow dwarf (G)", 0xFFFFF0C8, 210, 0.09),
	K("Orange dwarf (K)", 0xFFFFC890, 180, 0.15),
	M("Red dwarf (M)", 0xFFFF9068, 140, 0.60),
	WHITE_DWARF("White dwarf", 0xFFE8F0FF, 80, 0.026);

	public final String displayName;
	public final int color;
	public final int radius;
	public final double weight;

	StarClass(String displayName, int color, int radius, double weight) {
		this.displayName = displayName;
		this.color = color;
		this.radius = radius;
		this.weight = weight;
	}

	/** The orbital slot of a temperate world around a star of this class; hotter
	    stars push it farther out. */
	public int temperateOrbit() {
		// The switch covers every class, so adding a class without a case fails to compile.
		return switch (this) {
			case O, B -> 4;
			case A -> 3;
			case F, G -> 2;
			case K -> 1;
			case M, WHITE_DWARF -> 0;
		};
	}
}
