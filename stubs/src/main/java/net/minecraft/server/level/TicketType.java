// Stand-in for the host (Minecraft): net.minecraft.server.level.TicketType, why chunks are kept loaded.
package net.minecraft.server.level;

public final class TicketType {
    public static final TicketType ENDER_PEARL = new TicketType("ender_pearl");

    private final String name;

    private TicketType(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
