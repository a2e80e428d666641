// Stand-in for the host (Minecraft): net.minecraft.client.main.Main, the game's launcher: a client playing on an integrated server, driven by typed lines.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.standin.JeiStandIn;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.ModDescriptor;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Starts the client, the loader's entry points, JEI and an integrated server (a flat overworld in the
 * world folder given, or a temporary one) with one operator player, the client's; then reads lines
 * until {@code quit} or the end of input. Needs the stand-in's jar as Java agent (the loader checks).
 */
public final class Main {
    private static final String HELP = """
            /<command>            run a command as the player (operator)
            give <item> [count]   item id; the loaded mods' namespaces, then minecraft, when none is given
            use <x> <y> <z>       right-click what the player hits looking at that point
            attack <x> <y> <z>    left-click there: hit an entity, or break a block
            useitem               use the held item in the air
            tp <x> <y> <z>        teleport the player
            face <direction>      north, south, east, west, up or down
            tick [n]              n server and client ticks (and frames)
            key <name> [ticks]    hold a key for n ticks: forward left back right jump sneak sprint inventory drop attack use
            scroll <amount>       turn the mouse wheel
            screen                print the open screen
            click <label> [n]     click the n-th (1 if not given) button with that label
            clickat <x> <y>       click the open screen at that point (screen pixels)
            drag <x1> <y1> <x2> <y2>  press at the first point, move to the second, release there
            type <n> <text>       type into text field n
            quickmove <slot>      shift-click a slot of the open menu
            status                the player's health, air, armour, game mode and place (the HUD)
            entities [radius]     the entities the client sees near the player (16 blocks)
            recipes <item>        what JEI shows for the item's recipes (R)
            uses <item>           what JEI shows for the item's uses (U)
            relog [name]          leave and join again (as another player if a name is given)
            quit""";

    private final Minecraft client;
    private final JeiStandIn jei;
    private final MinecraftServer server;
    /** The server's player, whom the client plays. */
    private ServerPlayer player;
    private int chatSeen;
    private int overlaySeen;

    private Main(Minecraft client, JeiStandIn jei, MinecraftServer server, ServerPlayer player) {
        this.client = client;
        this.jei = jei;
        this.server = server;
        this.player = player;
    }

    /** Plumbing: the host as this program starts it (the tests start it so too). */
    public record Host(Minecraft client, JeiStandIn jei, MinecraftServer server, ServerPlayer player) {
        /**
         * The client, the loader's entry points, JEI, then the integrated server with its world in {@code world},
         * which {@code name} joins at the overworld spawn as the client's player.
         */
        public static Host start(Path world, long seed, String name) {
            Minecraft client = new Minecraft();
            FabricLoaderImpl.INSTANCE.initializeClient();
            JeiStandIn jei = JeiStandIn.start(FabricLoader.getInstance().getEntrypoints("jei_mod_plugin", IModPlugin.class));
            MinecraftServer server = new MinecraftServer(new LevelStorageSource.LevelStorageAccess(world), seed);
            server.start();
            ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
            player.setPos(0.5, 63, 0.5);
            client.connect(player);
            server.getPlayerList().placeNewPlayer(player);
            return new Host(client, jei, server, player);
        }
    }

    /**
     * Unlike the game's own Main, which parses named options such as --username and --gameDir and
     * then opens a window running the game loop, this one takes no options, always plays as
     * "Player" on a world with seed 0, and is driven by lines typed on standard input until quit
     * or the end of input.
     */
    public static void main(String[] args) throws IOException {
        // The first argument is read here as a plain world folder path rather than as an option;
        // with no argument a new temporary folder is made on each run, so that world is not reused
        // by a later run.
        Path world = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("world");
        Files.createDirectories(world);
        Host host = Host.start(world, 0L, "Player");
        Minecraft client = host.client();
        MinecraftServer server = host.server();
        System.out.println("World " + world + "; you are at " + where(client.player) + ". Type help.");
        Main main = new Main(client, host.jei(), server, host.player());
        main.showMessages();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                main.run(line);
            } catch (IndexOutOfBoundsException e) {
                System.out.println("error: missing argument (try help)");
            } catch (RuntimeException e) {
                System.out.println("error: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
            }
            main.showMessages();
        }
        client.disconnect();
        server.stop();
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(new CommandSourceStack(player, 4), line);
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "help" -> System.out.println(HELP);
            case "give" -> give(player, words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
            case "use" -> {
                client.useAt(point(words, 1));
                System.out.println("hit " + describe(client.hitResult));
            }
            case "attack" -> {
                // What is hit is told before the click breaks it.
                client.player.lookAt(point(words, 1));
                client.pick();
                System.out.println("hit " + describe(client.hitResult));
                client.attackAt(point(words, 1));
            }
            case "useitem" -> {
                client.hitResult = null;
                client.startUseItem();
            }
            case "tp" -> {
                Vec3 to = point(words, 1);
                player.teleportTo(to.x, to.y, to.z);
            }
            case "face" -> face(client.player, direction(words[1]));
            case "tick" -> {
                tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                System.out.println("at " + where(client.player));
            }
            case "key" -> {
                KeyMapping key = client.options.key(words[1]);
                if (key == null) throw new IllegalArgumentException("no key " + words[1]);
                key.setDown(true);
                tick(words.length > 2 ? Integer.parseInt(words[2]) : 1);
                key.setDown(false);
            }
            case "scroll" -> client.mouseHandler.onScroll(0L, 0.0, Double.parseDouble(words[1]));
            case "screen" -> System.out.println(client.gui.describe().stripTrailing());
            case "status" -> status(client.player);
            case "entities" -> entities(client.player, words.length > 1 ? Double.parseDouble(words[1]) : 16.0);
            case "recipes", "uses" -> {
                RecipeIngredientRole role = words[0].equals("uses") ? RecipeIngredientRole.INPUT : RecipeIngredientRole.OUTPUT;
                jei.getRecipesGui().show(jei.getJeiHelpers().getFocusFactory()
                        .createFocus(role, VanillaTypes.ITEM_STACK, new ItemStack(item(words[1]))));
                System.out.println(jei.describe().stripTrailing());
            }
            case "click" -> click(line.substring(line.indexOf(' ') + 1));
            case "clickat" -> check(client.gui.clickAt(Double.parseDouble(words[1]), Double.parseDouble(words[2])),
                    "nothing there took the click");
            case "drag" -> check(client.gui.drag(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4])), "nothing there took the press");
            case "type" -> {
                String[] parts = line.split("\\s+", 3);
                check(client.gui.type(Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : ""), "no such field");
            }
            case "quickmove" -> check(client.gui.quickMove(Integer.parseInt(words[1])), "no such slot");
            case "relog" -> {
                player = words.length > 1 ? client.rejoin(words[1]) : client.rejoin();
                chatSeen = 0;
                overlaySeen = 0;
                System.out.println("back at " + where(client.player));
            }
            default -> throw new IllegalArgumentException("unknown command " + words[0] + " (try help)");
        }
    }

    /** {@code label}, or {@code label n} (the n-th of that label) when it ends in a number and no button reads the whole. */
    private void click(String label) {
        int n = 1;
        int space = label.lastIndexOf(' ');
        if (space > 0 && label.substring(space + 1).matches("\\d+") && client.gui.buttons(label).isEmpty()) {
            n = Integer.parseInt(label.substring(space + 1));
            label = label.substring(0, space);
        }
        check(client.gui.click(label, n), "no active button like that");
    }

    private static void give(ServerPlayer player, String id, int count) {
        ItemStack stack = new ItemStack(item(id), count);
        String shown = shown(stack);
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        System.out.println("Gave " + shown);
    }

    /** A stack as the player reads it: its count and name. */
    private static String shown(ItemStack stack) {
        return stack.getCount() + " x " + stack.getHoverName().getString();
    }

    /** The item with that id; without a namespace, the loaded mods' namespaces, then minecraft. */
    private static Item item(String id) {
        List<Identifier> names = new ArrayList<>();
        if (id.contains(":")) {
            names.add(Identifier.parse(id));
        } else {
            for (ModDescriptor mod : FabricLoaderImpl.INSTANCE.mods()) names.add(Identifier.fromNamespaceAndPath(mod.id(), id));
            names.add(Identifier.withDefaultNamespace(id));
        }
        for (Identifier name : names) {
            Item item = BuiltInRegistries.ITEM.getValue(name);
            if (item != null) return item;
        }
        throw new IllegalArgumentException("no item " + id);
    }

    /** What the HUD shows of the client's player, and where it is. */
    private static void status(LocalPlayer player) {
        System.out.println(String.format(Locale.ROOT, "health %.1f/%.1f, air %d/%d, %s mode", player.getHealth(),
                player.getMaxHealth(), player.getAirSupply(), player.getMaxAirSupply(),
                player.gameType().name().toLowerCase(Locale.ROOT)));
        List<String> worn = new ArrayList<>();
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = player.getItemBySlot(slot);
            worn.add(slot.name().toLowerCase(Locale.ROOT) + " " + (stack.isEmpty() ? "-" : stack.getHoverName().getString()));
        }
        System.out.println("wearing " + String.join(", ", worn));
        System.out.println("at " + where(player));
    }

    /** The client's entities within {@code radius} of its player, nearest first. */
    private static void entities(LocalPlayer player, double radius) {
        List<Entity> near = new ArrayList<>(player.level().getEntities(player, player.getBoundingBox().inflate(radius),
                e -> e.distanceToSqr(player) <= radius * radius));
        near.sort(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
        for (Entity entity : near) {
            String health = entity instanceof LivingEntity living
                    ? String.format(Locale.ROOT, ", health %.1f/%.1f", living.getHealth(), living.getMaxHealth()) : "";
            String name = entity instanceof ItemEntity item ? shown(item.getItem()) : entity.getName().getString();
            System.out.println(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " \"" + name
                    + "\" at " + describe(entity.position()) + health);
        }
        System.out.println(near.size() + " within " + radius + " blocks");
    }

    /** The client's player turns (from where the server has it); the server hears of it at once. */
    private static void face(LocalPlayer player, Direction direction) {
        player.sendPosition();
        if (direction.getAxis() == Direction.Axis.Y) {
            player.setXRot(direction == Direction.UP ? -90.0F : 90.0F);
        } else {
            player.setYRot(direction.toYRot());
            player.setXRot(0.0F);
        }
        player.setOldPosAndRot();
        player.sendPosition();
    }

    private static Direction direction(String name) {
        for (Direction direction : Direction.values()) {
            if (direction.getName().equals(name)) return direction;
        }
        throw new IllegalArgumentException("no direction " + name);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
            client.renderFrame(1.0F);
            showMessages();
        }
    }

    /** Prints what the client's player was told since the last call, translated. */
    private void showMessages() {
        List<Component> chat = client.player.systemMessages();
        List<Component> overlay = client.player.overlayMessages();
        for (; chatSeen < chat.size(); chatSeen++) System.out.println("[chat] " + chat.get(chatSeen).getString());
        for (; overlaySeen < overlay.size(); overlaySeen++) System.out.println("[overlay] " + overlay.get(overlaySeen).getString());
    }

    private static void check(boolean done, String otherwise) {
        if (!done) throw new IllegalArgumentException(otherwise);
    }

    private static Vec3 point(String[] words, int from) {
        if (words.length < from + 3) throw new IllegalArgumentException("three coordinates needed");
        return new Vec3(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    private static String where(LocalPlayer player) {
        return describe(player.position()) + " in " + player.level().dimension().identifier();
    }

    private static String describe(Vec3 pos) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", pos.x, pos.y, pos.z);
    }

    private String describe(HitResult hit) {
        if (hit instanceof EntityHitResult entity) return entity.getEntity().getName().getString();
        if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = block.getBlockPos();
            return client.level.getBlockState(pos).getBlock().getName().getString() + " at " + pos.toShortString();
        }
        return "nothing";
    }
}
