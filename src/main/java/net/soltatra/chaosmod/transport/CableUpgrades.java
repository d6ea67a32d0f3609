/*
 * Upgrades a connected run of cables by one tier when a player right-clicks one while holding the
 * matching orb. The right-click handler looks for a rule that fits the clicked block and the held
 * stack, then hands off to upgrade. That method walks breadth-first through connected cables of
 * the same kind, swaps up to eight blocks of the rule's source tier, and carries each block
 * entity's saved data onto its replacement. Energy and transporter network managers are told about
 * the swap through begin and end calls, with the end call in a finally block. Fluid cables are
 * instead reported one by one to their network afterward.
 */
package net.soltatra.chaosmod.transport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.energy.network.EnergyNetworkManager;
import net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData;
import net.soltatra.chaosmod.fluidtransport.FluidCableContent;
import net.soltatra.chaosmod.fluidtransport.FluidCableEntity;
import net.soltatra.chaosmod.fluidtransport.FluidCableNetwork;
import net.soltatra.chaosmod.fluidtransport.FluidCableTier;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class CableUpgrades {

    /**
     * Selects which block-entity type the walk accepts and which network is notified after the
     * swap.
     */
    public enum CableType { ENERGY, TRANSPORTER, FLUID }

    /**
     * One rule: clicking block from while holding material turns it into block to.
     */
    private record Upgrade(Block from, Block to, Item material, CableType type) {}

    /**
     * Builds fifteen rules, five tier steps for each of the three cable kinds, and resolves the
     * registry suppliers again on every call. For example, i=0 gives BASIC_CABLE to VOID_CABLE for
     * VOID_ORB, and i=4 gives ZENITH_CABLE to CHAOS_CABLE for CHAOS_ORB. The last tier appears
     * only as a target, so no rule upgrades it.
     */
    private static List<Upgrade> upgrades() {
        Block[] energy = {
            ModBlocks.BASIC_CABLE.get(), ModBlocks.VOID_CABLE.get(), ModBlocks.DARKLIGHT_CABLE.get(),
            ModBlocks.NOVA_CABLE.get(), ModBlocks.ZENITH_CABLE.get(), ModBlocks.CHAOS_CABLE.get()
        };
        Block[] transport = {
            ModBlocks.BASIC_TRANSPORTER_CABLE.get(), ModBlocks.VOID_TRANSPORTER_CABLE.get(),
            ModBlocks.DARKLIGHT_TRANSPORTER_CABLE.get(), ModBlocks.NOVA_TRANSPORTER_CABLE.get(),
            ModBlocks.ZENITH_TRANSPORTER_CABLE.get(), ModBlocks.CHAOS_TRANSPORTER_CABLE.get()
        };
        Block[] fluid = {
            FluidCableContent.block(FluidCableTier.BASIC).get(), FluidCableContent.block(FluidCableTier.VOID).get(), FluidCableContent.block(FluidCableTier.DARKLIGHT).get(),
            FluidCableContent.block(FluidCableTier.NOVA).get(), FluidCableContent.block(FluidCableTier.ZENITH).get(), FluidCableContent.block(FluidCableTier.CHAOS).get()
        };
        // There are five orbs for six tiers; orbs[i] is the cost of stepping from tier i to tier
        // i+1.
        Item[] orbs = {
            ModItems.VOID_ORB.get(), ModItems.DARKLIGHT_ORB.get(), ModItems.NOVA_ORB.get(),
            ModItems.ZENITH_ORB.get(), ModItems.CHAOS_ORB.get()
        };
        ArrayList<Upgrade> result = new ArrayList<>();
        // Stopping at 4 keeps i + 1 inside the six-entry tier arrays.
        for (int i = 0; i < 5; i++) {
            result.add(new Upgrade(energy[i], energy[i + 1], orbs[i], CableType.ENERGY));
            result.add(new Upgrade(transport[i], transport[i + 1], orbs[i], CableType.TRANSPORTER));
            result.add(new Upgrade(fluid[i], fluid[i + 1], orbs[i], CableType.FLUID));
        }
        return result;
    }

    /**
     * Runs at the lowest priority and does nothing if an earlier handler already canceled the
     * event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void use(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled() || event.getEntity().m_5833_()) return;
        // Uses the same matching as upgrade; if no rule fits, the event is left alone so normal
        // use proceeds.
        Optional<Upgrade> rule = upgrades().stream()
            .filter(u -> event.getLevel().m_8055_(event.getPos()).m_60713_(u.from)
                && event.getItemStack().m_150930_(u.material))
            .findFirst();
        if (rule.isEmpty()) return;
        // On a non-server level the click is always canceled once a rule matches. On the server it
        // is canceled only when at least one cable was swapped.
        if (!(event.getLevel() instanceof ServerLevel level)
                || upgrade(level, event.getPos(), event.getEntity(), event.getItemStack()) != 0) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.m_19078_(event.getLevel().f_46443_));
        }
    }

    /**
     * Returns how many cables were swapped, where 0 means nothing changed and no material was
     * spent. It re-matches the rule itself, so it can be called directly.
     */
    public static int upgrade(ServerLevel level, BlockPos start, Player player, ItemStack material) {
        Upgrade rule = upgrades().stream()
            .filter(u -> level.m_8055_(start).m_60713_(u.from) && material.m_150930_(u.material))
            .findFirst().orElse(null);
        if (rule == null || material.m_41619_() || player.m_5833_()
                || !player.m_36326_()) return 0;
        ArrayList<BlockPos> selected = new ArrayList<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        HashSet<BlockPos> seen = new HashSet<>();
        queue.add(start);
        seen.add(start);
        // Stops once eight cables are selected or once more than 2048 positions have been marked
        // seen.
        while (!queue.isEmpty() && selected.size() < 8 && seen.size() <= 2048) {
            BlockPos pos = queue.removeFirst();
            // A position that fails these level and player checks is neither selected nor
            // expanded, so the walk does not pass through it.
            if (!level.m_46749_(pos) || !level.m_7966_(player, pos)
                    || !player.m_36204_(pos, Direction.UP, material)) continue;
            BlockEntity be = level.m_7702_(pos);
            if (!matchesType(be, rule.type)) continue;
            // Connected cables of other tiers are still expanded, so the walk crosses mixed runs.
            // In a chain basic-void-basic, both basic cables are selected.
            if (level.m_8055_(pos).m_60713_(rule.from)) selected.add(pos);
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.m_121945_(direction);
                // Positions are marked seen when queued, not when dequeued, so each position is
                // queued at most once.
                if (!seen.contains(next) && level.m_46749_(next)) {
                    BlockEntity neighborBe = level.m_7702_(next);
                    // A neighbor joins only if both sides face each other with a non-NONE
                    // connection and neither side is forced disconnected.
                    if (matchesType(neighborBe, rule.type)
                            && connected(be, neighborBe, direction, rule.type)) {
                        seen.add(next);
                        queue.addLast(next);
                    }
                }
            }
        }
        if (selected.isEmpty()) return 0;
        EnergyNetworkManager energy = EnergyNetworkSavedData.get(level).getManager();
        ItemNetworkManager items = ItemNetworkSavedData.get(level).getManager();
        // Opens the bracket that the finally block closes with endCableUpgrade, even if a swap
        // throws.
        if (rule.type == CableType.ENERGY) energy.beginCableUpgrade();
        else if (rule.type == CableType.TRANSPORTER) items.beginCableUpgrade();
        int changed = 0;
        HashMap<BlockPos, Long> previousCapacities = new HashMap<>();
        // Capacities are recorded before any swap and handed to energy.endCableUpgrade.
        if (rule.type == CableType.ENERGY) {
            for (BlockPos pos : selected) {
                if (level.m_7702_(pos) instanceof IEnergyCable cable) previousCapacities.put(pos, cable.getCableCapacity());
            }
        }
        // Preserve per-cable state across the block swap.
        HashMap<BlockPos, CompoundTag> saved = new HashMap<>();
        HashMap<BlockPos, BlockState> states = new HashMap<>();
        // Takes a snapshot of all data and states before the first block changes, so later swaps
        // cannot affect what is read.
        for (BlockPos pos : selected) {
            BlockEntity be = level.m_7702_(pos);
            if (be != null) saved.put(pos, be.m_187482_());
            states.put(pos, level.m_8055_(pos));
        }
        try {
            for (BlockPos pos : selected) {
                BlockState state = states.get(pos);
                if (state == null) continue;
                BlockState replacement = rule.to.m_152465_(state);
                // Only a successful set counts toward changed. The saved tag is loaded into the
                // new block entity, which is then marked and set again with the same state.
                if (level.m_7731_(pos, replacement, 2)) {
                    BlockEntity be = level.m_7702_(pos);
                    if (be != null && saved.containsKey(pos)) {
                        be.m_142466_(saved.get(pos));
                        be.m_6596_();
                        level.m_7731_(pos, replacement, 2);
                    }
                    changed++;
                }
            }
            // Runs in a second pass so each call sees the whole run already swapped.
            for (BlockPos pos : selected) level.m_46672_(pos, level.m_8055_(pos).m_60734_());
        } finally {
            if (rule.type == CableType.ENERGY) energy.endCableUpgrade(level, previousCapacities);
            else if (rule.type == CableType.TRANSPORTER) items.endCableUpgrade(level, start);
            else if (rule.type == CableType.FLUID) {
                FluidCableNetwork fluidNet = FluidCableNetwork.get(level);
                for (BlockPos pos : selected) {
                    if (level.m_7702_(pos) instanceof FluidCableEntity fluidCable)
                        fluidNet.changed(fluidCable);
                }
            }
        }
        // One material item pays for the whole batch, up to eight cables. It is not spent when the
        // flag on the player's abilities is set.
        if (changed > 0 && !player.m_150110_().f_35937_) material.m_41774_(1);
        return changed;
    }

    /**
     * A position with no block entity never matches, which also ends the walk at empty or
     * non-cable blocks.
     */
    private static boolean matchesType(BlockEntity be, CableType type) {
        if (be == null) return false;
        return switch (type) {
            case ENERGY -> be instanceof IEnergyCable;
            case TRANSPORTER -> be instanceof ITransporterCable;
            case FLUID -> be instanceof FluidCableEntity;
        };
    }

    /**
     * Checks a's side dir and b's side dir.m_122424_(), and each side must be connected and not
     * forced disconnected. Returns false when either entity is not of the kind named by type.
     */
    private static boolean connected(BlockEntity a, BlockEntity b, Direction dir, CableType type) {
        if (type == CableType.ENERGY && a instanceof IEnergyCable x && b instanceof IEnergyCable y) {
            return x.getConnectionType(dir) != ConnectionType.NONE
                && y.getConnectionType(dir.m_122424_()) != ConnectionType.NONE
                && !x.isForcedDisconnected(dir) && !y.isForcedDisconnected(dir.m_122424_());
        }
        if (type == CableType.TRANSPORTER && a instanceof ITransporterCable x && b instanceof ITransporterCable y) {
            return x.getConnection(dir) != ConnectionType.NONE
                && y.getConnection(dir.m_122424_()) != ConnectionType.NONE
                && !x.isForcedDisconnected(dir) && !y.isForcedDisconnected(dir.m_122424_());
        }
        if (type == CableType.FLUID && a instanceof FluidCableEntity x && b instanceof FluidCableEntity y) {
            return x.getConnection(dir) != ConnectionType.NONE
                && y.getConnection(dir.m_122424_()) != ConnectionType.NONE
                && !x.isForcedDisconnected(dir) && !y.isForcedDisconnected(dir.m_122424_());
        }
        return false;
    }
}
