package com.calrerel.space;

import java.util.Arrays;
import java.util.List;

/** The catalogued star systems: ours and Alpha Centauri. */
public enum StarSystem {
	SOL("Solar System"),
	ALPHA_CENTAURI("Alpha Centauri");

	public final String displayName;

	StarSystem(String displayName) {
		this.displayName = displayName;
	}

	/** Every world in this system, star first. */
	public List<SpaceBody> bodies() {
		// The declaration order of SpaceBody is kept, which is what puts the star first.
		return Arrays.stream(SpaceBody.values()).filter(body -> body.system == this).toList();
	}

	public SpaceBody primaryStar() {
		// This throws if a system has no STAR body. The first STAR wins, so Alpha Centauri A is
		// chosen over B.
		return bodies().stream().filter(body -> body.kind == SpaceBody.Kind.STAR).findFirst().orElseThrow();
	}
}
