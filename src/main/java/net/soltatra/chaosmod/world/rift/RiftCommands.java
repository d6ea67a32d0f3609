/*
 * Registers the creative-only /realityrift command with two subcommands, list and create. list
 * sorts the stored rifts by squared distance from the command source, prints the nearest twelve
 * and returns the total count. create accepts an affinity name and a size name in either order,
 * plus an optional 0–100 stability. It validates them in a fixed sequence, then builds a
 * RiftRecord at the source's block position, adds it to the saved data and prepares Breach
 * anchors.
 */
package net.soltatra.chaosmod.world.rift;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class RiftCommands {
    /**
     * Lowercase size words; they are upper-cased to match RiftSize constants, and membership here
     * decides which argument is the size.
     */
    private static final List<String> SIZES = List.of("minor", "reality", "major", "breach");

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The requires check hides the command from anything but a creative-mode ServerPlayer, so
        // the console and command blocks cannot run it.
        event.getDispatcher().register(Commands.literal("realityrift")
            .requires(s -> s.getEntity() instanceof ServerPlayer p && p.isCreative())
            .then(Commands.literal("list").executes(ctx -> {
                CommandSourceStack source = ctx.getSource();
                RiftSavedData data = RiftSavedData.get(source.getLevel());
                // Only Breach lines show stability.
                data.rifts.values().stream().sorted(Comparator.comparingDouble(r -> r.center.distToCenterSqr(source.getPosition())))
                    .limit(12).forEach(r -> source.sendSuccess(() -> Component.literal(RiftAffinity.name(r.tier) + " / " + r.size + " / " + r.state + " @ " + r.center.toShortString() + " | " + r.affected.size() + " blocks" + (r.size == RiftSize.BREACH ? " | Stability: " + r.stabilityPercent() + "%" : "")), false));
                // The result counts every stored rift, including those beyond the twelve printed.
                return data.rifts.size();
            }))
            .then(Commands.literal("create")
                .then(Commands.argument("first", StringArgumentType.word())
                    .suggests((c, b) -> { ArrayList<String> values = new ArrayList<>(Arrays.asList(RealityMaterials.TIERS)); values.addAll(SIZES); return SharedSuggestionProvider.suggest(values, b); })
                    .then(Commands.argument("second", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(SIZES.contains(StringArgumentType.getString(c, "first")) ? Arrays.asList(RealityMaterials.TIERS) : SIZES, b))
                        .executes(ctx -> create(ctx, null))
                        .then(Commands.argument("stability", IntegerArgumentType.integer(0, 100))
                            .executes(ctx -> create(ctx, IntegerArgumentType.getInteger(ctx, "stability"))))))));
    }

    /**
     * A null stability means the optional argument was omitted.
     */
    private static int create(CommandContext<CommandSourceStack> ctx, Integer stability) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.getLevel();
        if (level.dimension() != Level.OVERWORLD) { source.sendFailure(Component.literal("Reality Rifts require the Overworld.")); return 0; }
        String first = StringArgumentType.getString(ctx, "first");
        String second = StringArgumentType.getString(ctx, "second");
        // Either order works: "breach x" and "x breach" both yield name x and size breach; if
        // neither word is a size, the second is taken as the size and fails below.
        String name = SIZES.contains(first) ? second : first;
        String sizeName = SIZES.contains(first) ? first : second;
        // The tier is the index in RealityMaterials.TIERS, or -1 when the name is absent.
        int tier = Arrays.asList(RealityMaterials.TIERS).indexOf(name);
        RiftSize size;
        // The size is checked before the affinity, so two unknown words report "Unknown Rift
        // size."
        try { size = RiftSize.valueOf(sizeName.toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException e) { source.sendFailure(Component.literal("Unknown Rift size.")); return 0; }
        if (tier < 0) { source.sendFailure(Component.literal("Unknown Rift affinity.")); return 0; }
        if (stability != null && size != RiftSize.BREACH) { source.sendFailure(Component.literal("Stability can only be specified for a Breach.")); return 0; }
        RiftSavedData data = RiftSavedData.get(level);
        // At the active cap the command fails silently, with no message.
        if (data.live().size() >= RiftEvents.MAX_ACTIVE) return 0;
        BlockPos pos = BlockPos.containing(source.getPosition());
        if (size == RiftSize.BREACH && !RiftBreachLogic.hasAnchorRoom(level, pos)) { source.sendFailure(Component.literal("The Breach needs 50 blocks of space inside the world border for its anchors.")); return 0; }
        RiftRecord r = new RiftRecord(UUID.randomUUID(), tier, pos, size, level.getGameTime(), size.duration(level.random));
        // Stability is stored times 100 on every record: 37 becomes 3700, and an omitted value
        // gives 10000.
        r.breachStability = (stability == null ? 100 : stability) * 100;
        data.add(r);
        // Breach preparation runs after the record is added to the saved data.
        if (size == RiftSize.BREACH) RiftBreachLogic.prepare(level, r);
        source.sendSuccess(() -> Component.literal("Created " + name + " " + size + " Rift at " + pos.toShortString() + (size == RiftSize.BREACH ? " | Stability: " + r.stabilityPercent() + "%" : "")), true);
        return 1;
    }
}
