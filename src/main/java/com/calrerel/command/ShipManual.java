/*
 * Builds a written book item that explains ship building, laid out as a cover page, contents pages
 * with clickable page links, and word-wrapped body pages. create() walks SECTIONS in order and
 * passes every title and paragraph through wrap(), which splits the text into styled Line runs
 * measured with width(). create() then packs those lines into pages, starting a new page once
 * PAGE_LINES rows are filled, and puts the result into a WrittenBookContent component. The
 * contents links depend on the body being packed first, because a section's page number is only
 * known once the sections before it are laid out. pageCount() and pageTexts() rebuild the whole
 * book on each call and read its pages back.
 */
package com.calrerel.command;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * The "Starship Builder's Guide" book. Names written as {@code {Name}} in the text are
 * highlighted. The text wraps to lines of at most PAGE_WIDTH pixels (using book character
 * widths) so it fits the book page.
 */
public final class ShipManual {

    /**
     * Public; create() stores it as the book's title.
     */
    public static final String TITLE = "Starship Builder's Guide";
    private static final String AUTHOR = "Chief Engineer";
    /**
     * Maximum pixel width of a wrapped line, measured with width(); a word that would push a line
     * past it starts a new line.
     */
    private static final int PAGE_WIDTH = 110;
    /**
     * Rows per body page; create() starts a new page once the current page holds this many lines.
     */
    private static final int PAGE_LINES = 13;

    /**
     * A titled section; each paragraph string is wrapped separately, and a paragraph starting with
     * "- " is a list item that gets no blank line before it. Braces in the text mark highlighted
     * names.
     */
    private record Section(String title, String... paragraphs) {
    }

    /**
     * Sections in book order; the order fixes both the body page order and the contents listing.
     * There are 19 of them, which makes two contents pages at 12 entries each.
     */
    private static final List<Section> SECTIONS = List.of(
            new Section("Welcome Aboard",
                    "A starship is something you build out of blocks, anywhere you like. Once every "
                            + "system is in place, press {Build Ship} on the {Central Console Unit} and "
                            + "the whole structure lifts off as one ship.",
                    "{Land Ship} turns it back into ordinary blocks.",
                    "The ship is every block touching the Central Console, and the blocks touching "
                            + "those, and so on (sides only). Dirt, stone, sand, gravel, leaves and water "
                            + "are never part of it, so you can build on the ground. Limit: 200,000 blocks, "
                            + "within 256 blocks of the console.",
                    "See a live example of any part with /starships preview (needs cheats)."),
            new Section("Checklist",
                    "Required:",
                    "- Sealed hull",
                    "- {Central Console Unit}",
                    "- Power core + {Power Core Oversight Console}",
                    "- {Computer Core} + {Computer Core Oversight Console}",
                    "- Sublight engines + {Sublight Engine Control Console}",
                    "- Warp nacelle",
                    "- {Life Support Unit}",
                    "- {Plotting Console}",
                    "Optional: weapons, shields, cutting beam, tractor beam, transporter, cargo, "
                            + "gravity, cloak, shuttles, seats."),
            new Section("The Hull",
                    "Space floods in through anything that isn't hull. Every system block must be "
                            + "fully enclosed, so no vacuum can reach it.",
                    "Blocks that seal: {Metal Hull} (all colours), {Reinforced Metal Hull}, "
                            + "{Reinforced Glass} (right-click glass with an Aluminium Ingot), hull stairs "
                            + "and slabs, doors and trapdoors, and engine, weapon and beam blocks set in "
                            + "the hull.",
                    "Ordinary glass, stone or wood count as a hole! Decorate the inside freely.",
                    "Press {Show Breaches} on the Central Console to see every leak outlined."),
            new Section("Power Cables",
                    "{Power Cable} links machines. Two blocks are linked when one cable network touches "
                            + "both of them. Machines don't pass power on, so the cable itself must touch "
                            + "every block it serves. One network for the whole ship is fine.",
                    "Disguise a cable: right-click it with any full block, or sneak and right-click a "
                            + "placed block while holding a cable.",
                    "A cable disguised as hull also seals the hull, so cables can pass through walls.",
                    "{Show Wiring} on the Central Console outlines every block that still needs a cable."),
            new Section("Central Console",
                    "Exactly one {Central Console Unit} per ship. Right-click it: it lists every "
                            + "system with a tick or a cross and says what is missing.",
                    "Cable it to: the Power Core, Computer Core, Sublight Engine Control, Plotting, "
                            + "Tactical, Tractor Beam and Cloaking consoles, every {Life Support Unit}, "
                            + "{Transporter Pad}, {Artificial Gravity Generator} and {Sensor Array}.",
                    "If it is destroyed in flight, the ship breaks apart!"),
            new Section("Power Core",
                    "A standing pillar: a {Containment Field Base} at the bottom, one or more "
                            + "containment fields of one type, and a {Containment Field Base} on top. "
                            + "More fields, more power:",
                    "- Fusion: 100 FE/t per field, burns Deuterium Cells",
                    "- Matter-Antimatter: 250 FE/t per field, burns Antimatter Pods",
                    "- Quantum Singularity: 500 FE/t per field, no fuel",
                    "Cable BOTH bases to the {Power Core Oversight Console}. Put fuel in its slot "
                            + "and set the output there. Several cores are fine."),
            new Section("Computer Core",
                    "A {Computer Core} cabled to the {Computer Core Oversight Console}, which is "
                            + "cabled to the Central Console.",
                    "It shares the power out between Life Support, Sublight Engines, Warp Drive, "
                            + "Tactical and Tractor & Transporter (30/25/25/10/10% to start).",
                    "A system only works fully when its share covers what it needs: the Central "
                            + "Console shows both numbers."),
            new Section("Sublight Engines",
                    "A flat patch of {Sublight Engine} blocks, ringed all round (corners too) by "
                            + "{Sublight Engine Perimeter} blocks in the same plane.",
                    "One side must face open air (the exhaust); the other side must be covered, "
                            + "by hull for example.",
                    "Thrust = number of engine blocks. The ship flies away from its exhausts.",
                    "Engines must be symmetric: each needs a twin of the same size mirrored across "
                            + "the ship's centre line. An engine on the centre line is its own twin.",
                    "Cable every engine to the {Sublight Engine Control Console}."),
            new Section("Warp Nacelles",
                    "A tube whose cross-section is a perfect circle, 5 or more blocks across (use "
                            + "a circle generator).",
                    "Inside: a straight line of 3 or more {Warp Field Generator}s along its length.",
                    "Outside: a stripe of {Warp Field Amplifier}s on the surface, all the way along.",
                    "The rest is any hull. Keep an air gap between the nacelle and the ship and "
                            + "hold it with a thin pylon: a nacelle lying against the hull isn't round "
                            + "any more.",
                    "Cable the generators to the {Power Core Oversight Console}.",
                    "Range per jump: 12 light-years per generator + 3 per amplifier (up to 1000)."),
            new Section("Life Support",
                    "A {Life Support Unit} cabled to the Central Console. It needs 1 FE/t for every "
                            + "10 blocks of ship, from the Life Support share.",
                    "With life support running you can breathe aboard without a suit. A sealed hull "
                            + "is essential.",
                    "Optional: an {Artificial Gravity Generator} cabled to the Central Console gives "
                            + "1 g aboard. Space is weightless otherwise, even inside the ship."),
            new Section("Navigation",
                    "A {Plotting Console} cabled to the Central Console.",
                    "After Build Ship, right-click it to plot a course in Global (X/Y/Z), Relative "
                            + "or Polar coordinates and press {Engage}. The ship turns, flies there by "
                            + "itself and stops at obstacles.",
                    "{All Stop} halts it. {Warp...} opens the galaxy map: jump to orbit, other "
                            + "planets and other stars.",
                    "Land only when stopped and facing a compass direction."),
            new Section("Sensors",
                    "{Sensor Array}s cabled to the Central Console. Each one adds 25 light-years "
                            + "of scan range (up to 1000), drawn as a blue circle on the galaxy map.",
                    "Click a star on the map and it is marked with a square: you see only its "
                            + "planets. Press {Scan System} to find out what lives there: its species, "
                            + "how they treat visitors, and any civilization. A scanned system is marked "
                            + "with a circle, and stays scanned.",
                    "Sensor Arrays may sit on the outside of the hull."),
            new Section("Weapons & Shields",
                    "A {Tactical Console} cabled to the Central Console.",
                    "Weapons sit in the hull with one side open to space, each cabled to the Tactical "
                            + "Console:",
                    "- {Laser Emitter}: fast, range 96",
                    "- {Ion Cannon}: strips shields, range 64",
                    "- {Photon Torpedo Launcher}: biggest blast, range 160",
                    "Enable a weapon type on the Tactical Console and it fires by itself at other "
                            + "players' ships.",
                    "{Shield Generator}: 100 shield points each, cabled to the Tactical Console."),
            new Section("Cutting Beam",
                    "{Cutting Beam Emitter}s ringed by {Cutting Beam Frame}s, built like an engine "
                            + "but on the underside of the ship, facing straight down. Cable it to the "
                            + "Tactical Console.",
                    "{Fire beam} on the Tactical Console cuts a round hole down to bedrock: "
                            + "radius 1 + emitters (2 to 8).",
                    "The blocks cut go into the ship's {Cargo Container}s."),
            new Section("Tractor Beam",
                    "{Tractor Beam Emitter}s ringed by {Tractor Beam Frame}s, built like an engine: "
                            + "one side open to space. Cable them to the {Tractor Beam Console}, and "
                            + "that to the Central Console.",
                    "Reach: 128 blocks from the hull + 32 per emitter (up to 512). "
                            + "Holds 600 blocks of asteroid per emitter.",
                    "The console lists the asteroids in range; pick one to pull it in."),
            new Section("Transporter",
                    "{Transporter Pad}: cabled to the Central Console. In orbit, right-click it to "
                            + "beam down to the planet. Carry a {Recall Device}: it tunes itself to the "
                            + "pad and beams you back up.",
                    "{Cargo Container}: storage that flies with the ship.",
                    "Seats: right-click to sit, even in flight.",
                    "Doors, trapdoors and gates open by hand in flight, and ladders can be climbed."),
            new Section("Cloaking Device",
                    "A {Cloaking Console} cabled to the Central Console, and {Cloaking Field "
                            + "Generator}s cabled to the Cloaking Console. Each generator hides 1000 "
                            + "blocks of ship.",
                    "It draws on the Tactical share. Weapons and shields are offline while cloaked."),
            new Section("Shuttles",
                    "A {Shuttle Console}, at least one {Shuttle Thruster} or {Fighter Thruster}, "
                            + "and hull around them, at most 12 blocks across.",
                    "The pilot stands in the 2-block-high space in front of the console's screen. "
                            + "That cockpit must be sealed.",
                    "Park it on {Shuttle Bay Floor} so it isn't part of the big ship. Fuel: "
                            + "right-click with Deuterium Cells or Antimatter Pods.",
                    "Right-click the console to fly: mouse wheel throttle, W/S pitch, A/D turn, "
                            + "Q/E roll, Space fires {Micro Laser Emitter}s and {Micro Ion Cannon}s. "
                            + "Sneak to let go and land.",
                    "{Force Field}: a hangar door that holds the air in but lets shuttles through."),
            new Section("Out in Space",
                    "There is no air off Earth. Wear a full Surface Suit or Space Suit (hold jump "
                            + "to thrust). A suit holds about 10 minutes of oxygen; it refills aboard a "
                            + "ship with life support, or from Oxygen Canisters.",
                    "Stay away from stars and gas giants: getting too close destroys the ship. "
                            + "Fly into a rocky planet to land on it.",
                    "About a third of the planets out there have alien life. Some are harmless, some fight back when hurt, and some hunt you on sight: their eyes glow red, orange or yellow.",
                    "Some living worlds have a civilization, from the Stone Age to the Interstellar Age. When you land, your sensors say where its town is; a scan from the galaxy map finds such worlds. Right-click its people to trade: they deal in emeralds. Hurt one and the whole town fights back.",
                    "Interstellar peoples have a spaceport of starships and a station in orbit of their homeworld. Some keep a battleship on guard there.",
                    "Rarest of all is the Future Age: a vast city, a gateway ring in orbit, and a worldship that can't be landed or harmed. Its Plotting Console can jump to other galaxies, each with stars of its own.",
                    "Good luck, Captain!"));

    /**
     * Not instantiable; all members are static.
     */
    private ShipManual() {
    }

    /** Build the book item from the sections above. */
    public static ItemStack create() {
        // Body pages: word-wrap each section and pack it into pages (paragraphs aren't
        // split across pages unless they won't fit a page on their own).
        List<List<Line>> body = new ArrayList<>();
        // Index into body of each section's first page, filled during packing and read later to
        // number the contents links.
        int[] firstPage = new int[SECTIONS.size()];
        for (int i = 0; i < SECTIONS.size(); i++) {
            Section section = SECTIONS.get(i);
            // Each section starts on a new page, so its first page is the next index to be added
            // to body.
            firstPage[i] = body.size();
            // The title is wrapped with a bold style, so wrap() measures it with the bold widths;
            // it fills the first rows of the section's first page.
            List<Line> page = new ArrayList<>(wrap(section.title(),
                    Style.EMPTY.withBold(true).withColor(ChatFormatting.DARK_RED)));
            for (String paragraph : section.paragraphs()) {
                // Body paragraphs use the empty base style, so only braced names get colour.
                List<Line> lines = wrap(paragraph, Style.EMPTY);
                // List items ("- " prefix) sit directly under the previous line; every other
                // paragraph is preceded by one blank line.
                boolean gap = !paragraph.startsWith("- ");
                // If the paragraph plus its gap would overflow the page, the paragraph moves whole
                // to a fresh page, without the blank line. A paragraph longer than PAGE_LINES
                // cannot fit any page, so it starts here and the loop below breaks it across
                // pages. Example: a page holding 10 rows, plus a gap, plus a 3-line paragraph
                // gives 14 > 13, so a new page begins.
                if (page.size() + (gap ? 1 : 0) + lines.size() > PAGE_LINES && lines.size() <= PAGE_LINES) {
                    body.add(page);
                    page = new ArrayList<>();
                } else if (gap) {
                    // An empty Line contributes no text; the newline that joins rows in the body
                    // loop turns it into a blank row.
                    page.add(new Line());
                }
                for (Line line : lines) {
                    // Checked before each add, so a paragraph that spills over breaks as soon as
                    // the current page holds PAGE_LINES rows.
                    if (page.size() == PAGE_LINES) {
                        body.add(page);
                        page = new ArrayList<>();
                    }
                    page.add(line);
                }
            }
            // Closes the section's last page, even if it is only partly filled, so the next
            // section starts on a fresh page.
            body.add(page);
        }

        // Final page list: cover, then contents, then body, in the order the page numbers below
        // assume.
        List<Filterable<Component>> pages = new ArrayList<>();
        // Cover page, page 1 of the book; it uses literal newlines rather than wrap().
        pages.add(Filterable.passThrough(Component.empty()
                .append(Component.literal("\n\n  Starship\n  Builder's Guide\n\n")
                        .withStyle(ChatFormatting.BOLD, ChatFormatting.DARK_BLUE))
                .append(Component.literal("Everything you need\nto build a ship that\nflies, warps and\nfights.\n\n"))
                .append(Component.literal("Contents: next page").withStyle(ChatFormatting.GRAY))));

        // Contents pages: section name + page number (body pages follow the cover and the
        // contents pages), as clickable jump links.
        int perContentsPage = 12;
        // Ceiling division: with 19 sections and 12 per page, (19 + 11) / 12 = 2 contents pages.
        int contentsPages = (SECTIONS.size() + perContentsPage - 1) / perContentsPage;
        // Book pages are numbered from 1. The cover is page 1 and the contents pages follow it, so
        // body index 0 becomes page 2 + contentsPages, which is page 4 here.
        int bodyStart = 2 + contentsPages;
        for (int c = 0; c < contentsPages; c++) {
            MutableComponent page = Component.literal("Contents\n").withStyle(ChatFormatting.BOLD);
            // Contents page c lists sections from c*12 up to the next multiple of 12, capped at
            // the section count: entries 0-11 go on the first page and 12-18 on the second.
            for (int i = c * perContentsPage; i < Math.min(SECTIONS.size(), (c + 1) * perContentsPage); i++) {
                // Example: the first section's firstPage is 0, so its link points to page 4.
                int target = bodyStart + firstPage[i];
                // Entries are appended as children of the bold "Contents" heading, so
                // withBold(false) stops them inheriting bold. ChangePage takes the 1-based page
                // number computed above.
                page.append(Component.literal(SECTIONS.get(i).title() + " " + target + "\n")
                        .withStyle(Style.EMPTY.withBold(false).withColor(ChatFormatting.DARK_BLUE)
                                .withUnderlined(true)
                                .withClickEvent(new ClickEvent.ChangePage(target))
                                .withHoverEvent(new HoverEvent.ShowText(Component.literal("Go to page " + target)))));
            }
            pages.add(Filterable.passThrough(page));
        }
        // Body pages are added after the cover and contents pages, which matches the numbering
        // used by the links.
        for (List<Line> page : body) {
            MutableComponent text = Component.empty();
            // Rows get a newline between them but none after the last, so a page never ends on an
            // extra empty row.
            for (int i = 0; i < page.size(); i++) {
                if (i > 0) {
                    text.append("\n");
                }
                page.get(i).appendTo(text);
            }
            pages.add(Filterable.passThrough(text));
        }

        // A written book stack; the content component set next supplies the title, author and
        // pages.
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // Generation 0, and the resolved flag set to true. Every page is wrapped with passThrough,
        // so there is no separate filtered text.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough(TITLE), AUTHOR, 0, pages, true));
        return book;
    }

    /** Section titles, in order. */
    public static List<String> sectionTitles() {
        // Titles come in the same order as the body and the contents pages.
        return SECTIONS.stream().map(Section::title).toList();
    }

    /** Total number of pages (cover + contents + body). */
    public static int pageCount() {
        // Builds a full book on each call just to count its pages, so the count always matches
        // what create() produces.
        return create().get(DataComponents.WRITTEN_BOOK_CONTENT).pages().size();
    }

    /** The plain text of every page, in order. */
    public static List<String> pageTexts() {
        // getString flattens each page component to text, dropping styles, click links and hover
        // text.
        return create().get(DataComponents.WRITTEN_BOOK_CONTENT).pages().stream()
                .map(p -> p.raw().getString()).toList();
    }

    /** One wrapped line: styled text runs. */
    private static final class Line {
        /**
         * Parallel lists: texts.get(i) is drawn with styles.get(i), and add() keeps them the same
         * length.
         */
        final List<String> texts = new ArrayList<>();
        final List<Style> styles = new ArrayList<>();
        /**
         * Sum of the pixel widths passed to add(); wrap() compares it against PAGE_WIDTH.
         */
        int width;

        boolean isEmpty() {
            return texts.isEmpty();
        }

        /** Append text, merging with the previous run when the style matches. */
        void add(String text, Style style, int width) {
            // Adjacent runs with the same style are merged into one string, so each line becomes
            // as few components as possible. Example: "Land", a space in the highlight style, then
            // "Ship" become the single run "Land Ship".
            if (!styles.isEmpty() && styles.get(styles.size() - 1).equals(style)) {
                int last = texts.size() - 1;
                texts.set(last, texts.get(last) + text);
            } else {
                texts.add(text);
                styles.add(style);
            }
            // The width is added even when the text is merged, using the value the caller measured
            // with its bold setting.
            this.width += width;
        }

        /**
         * Each run becomes its own literal component with its style, appended in order.
         */
        void appendTo(MutableComponent target) {
            for (int i = 0; i < texts.size(); i++) {
                target.append(Component.literal(texts.get(i)).withStyle(styles.get(i)));
            }
        }
    }

    /**
     * Word-wraps one paragraph into Lines that fit PAGE_WIDTH where possible, breaking only at
     * single spaces. A word wider than PAGE_WIDTH is not broken: it sits alone on a line that
     * exceeds the width. Braces are stripped from the text and toggle the highlight, so they add
     * no width.
     */
    private static List<Line> wrap(String paragraph, Style base) {
        // Highlighted names keep the base style (bold for titles) but switch the colour to dark
        // blue.
        Style highlight = base.withColor(ChatFormatting.DARK_BLUE);
        List<Line> lines = new ArrayList<>();
        Line line = new Line();
        // The whole paragraph is measured with one bold setting, taken from the base style.
        boolean bold = base.isBold();
        // Kept outside the word loop, so a name such as {Central Console Unit} that spans several
        // words stays highlighted until its closing brace.
        boolean inName = false;
        // Splitting on a single space means consecutive spaces yield empty words, which add a
        // space but no text.
        for (String word : paragraph.split(" ")) {
            // Split into runs: {curly} names are highlighted, everything else plain.
            List<String> pieces = new ArrayList<>();
            List<Boolean> named = new ArrayList<>();
            StringBuilder piece = new StringBuilder();
            for (char c : word.toCharArray()) {
                // A brace ends the current run and switches highlighting on ('{') or off ('}');
                // the brace itself is not kept. Example: "{Land" gives the run "Land" marked as a
                // name, and "Ship}" gives "Ship" marked, then turns highlighting off.
                if (c == '{' || c == '}') {
                    if (piece.length() > 0) {
                        pieces.add(piece.toString());
                        named.add(inName);
                        piece.setLength(0);
                    }
                    inName = c == '{';
                } else {
                    piece.append(c);
                }
            }
            // Flushes the text after the last brace, or the whole word if it has no braces, using
            // the highlight state in force at that point.
            if (piece.length() > 0) {
                pieces.add(piece.toString());
                named.add(inName);
            }
            // Example in plain style: "Land" is 6+6+6+6 = 24 pixels and "Ship" is 6+6+2+6 = 20.
            int wordWidth = 0;
            for (String p : pieces) {
                wordWidth += width(p, bold);
            }
            // No space goes before the first word of a line; otherwise a space costs 4 pixels
            // plain or 5 bold.
            int space = line.isEmpty() ? 0 : width(" ", bold);
            // Breaks only when the line already has text, so an oversized word still lands on an
            // empty line and is not moved again.
            if (!line.isEmpty() && line.width + space + wordWidth > PAGE_WIDTH) {
                lines.add(line);
                line = new Line();
                // The new line starts with the word itself, so the space is dropped.
                space = 0;
            }
            if (space > 0) {
                // The space takes the style of the previous run, so it merges into that run and a
                // multi-word name reads as one coloured stretch.
                line.add(" ", line.styles.get(line.styles.size() - 1), space);
            }
            for (int i = 0; i < pieces.size(); i++) {
                line.add(pieces.get(i), named.get(i) ? highlight : base, width(pieces.get(i), bold));
            }
        }
        // An empty paragraph, or one made only of braces, yields no lines at all.
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }

    /** Width in pixels in the default font (bold adds 1px per character). */
    public static int width(String text, boolean bold) {
        // Approximates the default font per character. Narrow punctuation is 2 pixels, most
        // letters are 6, and bold adds 1 to every character. Example: "Hull" is 6+6+3+3 = 18 plain
        // and 22 bold.
        int width = 0;
        for (char c : text.toCharArray()) {
            width += switch (c) {
                case 'i', '!', '|', '.', ',', ':', ';', '\'' -> 2;
                case 'l', '`' -> 3;
                case ' ', 't', 'I', '[', ']' -> 4;
                case 'f', 'k', '<', '>', '"', '*', '(', ')', '{', '}' -> 5;
                case '@', '~' -> 7;
                // Any character not listed counts as 6 pixels, including digits and every capital
                // except I.
                default -> 6;
            } + (bold ? 1 : 0);
        }
        return width;
    }
}
