/*
 * Builds one structure plan into the world for its owning creative player, spread over server
 * ticks through repeated step calls that each get a work budget. Every call first rechecks the
 * player and their distance, then advances a stage machine. A checking pass walks every cell
 * without changing anything, and a placing pass walks the cells again and sets the missing blocks.
 * A configuring pass then applies the planned side connections to cable block entities recorded
 * while placing. The cell cursor is shared by the first two passes, and any failure sets a
 * terminal stage, stores a reason code and drops the queued cables.
 */
package net.soltatra.chaosmod.viewer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.fluidtransport.FluidCableBlock;
import net.soltatra.chaosmod.fluidtransport.FluidCableEntity;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.soltatra.chaosmod.viewer.definition.CellRule;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;

/** Transient authoritative builder for one explicitly confirmed creative project. */
public final class ViewerCreativeBuild {
    public final ViewerProject project;
    private final StructurePlan plan;
    /**
     * Cable positions waiting for configuration, each mapped to the rotated state whose connection
     * properties will be copied; insertion order makes configuring follow placement order.
     */
    private final LinkedHashMap<BlockPos, BlockState> connections = new LinkedHashMap<>();
    /**
     * Index of the next cell to visit, reset to zero when a pass ends so that the placing pass
     * reuses it.
     */
    private long cursor;
    private long placed;
    /**
     * 0 checking, 1 placing, 2 configuring, 3 done, 4 failed; only values below 3 count as active.
     */
    private int stage;
    private String error = "";

    public ViewerCreativeBuild(ViewerProject project, StructurePlan plan) {
        this.project = project;
        this.plan = plan;
    }

    public boolean active() { return stage < 3; }
    public String stage() { return switch (stage) { case 0 -> "checking"; case 1 -> "placing"; case 2 -> "configuring"; case 3 -> "done"; default -> "failed"; }; }
    public long placed() { return placed; }
    public String error() { return error; }

    /**
     * Failure is terminal: stage 4 is not active, so later step calls return at once, and the
     * pending cable queue is discarded.
     */
    private void fail(String value) { stage = 4; error = value; connections.clear(); }
    public void cancel(String value) { if (active()) fail(value); }

    /**
     * AutoBuildChecked is the cursor of the current pass, not a running total, so it restarts at
     * zero when placing begins.
     */
    public CompoundTag snapshot() {
        CompoundTag t = new CompoundTag();
        t.m_128379_("AutoBuild", active());
        t.m_128359_("AutoBuildStage", stage());
        t.m_128356_("AutoBuildPlaced", placed);
        t.m_128356_("AutoBuildChecked", cursor);
        t.m_128356_("AutoBuildTotal", plan.cellCount());
        t.m_128359_("AutoBuildError", error);
        return t;
    }

    /**
     * The budget counts loop turns, not blocks. A skipped cell, a pass change or one configured
     * cable each use a turn, and at least one turn runs even for a zero or negative budget.
     */
    public void step(ServerLevel level, ServerPlayer player, int budget) {
        if (!active()) return;
        // Rechecked on every call, so a player who is not the owner, leaves creative or becomes a
        // spectator stops the build on the very next slice.
        if (player == null || !player.m_20148_().equals(project.owner) || !player.m_7500_() || player.m_5833_() || !player.m_36326_()) { fail("creative_required"); return; }
        // A squared distance limit of 16,384 keeps the player within 128 blocks of the origin.
        if (player.m_9236_() != level || !level.m_46472_().m_135782_().equals(project.dimension) || player.m_20183_().m_123331_(project.origin) > 16_384.0) { fail("out_of_range"); return; }
        int attempts = Math.max(1, budget), placedThisSlice = 0;
        while (attempts-- > 0 && active()) {
            if (stage == 2) {
                if (connections.isEmpty()) { stage = 3; return; }
                // The oldest queued cable is configured first. The block there must still be the
                // planned block; otherwise the site changed after placement and the build fails.
                Map.Entry<BlockPos, BlockState> next = connections.entrySet().iterator().next();
                BlockPos pos = next.getKey();
                if (!allowed(level, player, pos)) return;
                BlockState current = level.m_8055_(pos);
                if (!current.m_60713_(next.getValue().m_60734_())) { fail("obstructed"); return; }
                configure(level, pos, next.getValue());
                connections.remove(pos);
                continue;
            }
            // End of a pass: checking leads into placing, and placing leads into configuring.
            if (cursor >= plan.cellCount()) { cursor = 0; stage++; continue; }
            long index = cursor++;
            StructurePlan.Cell cell = plan.cell(index);
            CellRule rule = cell.rule();
            BlockState target = ViewerRules.expected(project, index, rule).m_60717_(project.rotation());
            // An optional cell whose expected state is air is left as it is, while a required air
            // cell must already be empty.
            if (target.m_60795_() && rule.kind() == CellRule.Kind.OPTIONAL) continue;
            BlockPos pos = plan.world(project.origin, project.rotation(), cell.local());
            if (!allowed(level, player, pos)) return;
            BlockState current = level.m_8055_(pos);
            if (target.m_60795_()) {
                if (!current.m_60795_()) { fail("obstructed"); return; }
                continue;
            }
            // A block that already matches the plan is kept, and during placing it is still queued
            // so that existing cables get configured.
            if (expected(index, rule, current, target)) { if (stage == 1) connection(level, pos, target); continue; }
            // A block holding a block entity, or one that cannot be replaced, is never
            // overwritten, so the checking pass rejects a blocked site before the first block is
            // placed.
            if (level.m_7702_(pos) != null || !current.m_247087_()) { fail("obstructed"); return; }
            // Checking only verifies; the same cell is placed when the cursor reaches it again in
            // stage 1.
            if (stage == 0) continue;
            BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
            if (!level.m_7731_(pos, target, 3)) { fail("placement_failed"); return; }
            // The Forge place event fires after the block is set; a cancelled event restores the
            // earlier snapshot and ends the build.
            if (ForgeEventFactory.onBlockPlace(player, snapshot, Direction.UP)) { snapshot.restore(true, false); fail("protected"); return; }
            target.m_60734_().m_6402_(level, pos, target, player, new ItemStack(target.m_60734_()));
            placed++; placedThisSlice++;
            connection(level, pos, target);
            // Caps real placements at 32 per call, whatever the budget.
            if (placedThisSlice >= 32) return;
        }
    }

    /**
     * Requires the chunks of the target and of all six neighbours to be loaded, so only loaded
     * positions are read. A false result has already failed the build.
     */
    private boolean allowed(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (!level.m_46805_(pos)) { fail("unloaded"); return false; }
        for (Direction d : Direction.values()) if (!level.m_46805_(pos.m_121945_(d))) { fail("unloaded"); return false; }
        if (level.m_151570_(pos) || !level.m_6857_().m_61937_(pos)) { fail("outside_world"); return false; }
        if (!level.m_7966_(player, pos)) { fail("protected"); return false; }
        return true;
    }

    /**
     * Requires the same block, a rule match, and equal values for properties named tier, mode,
     * output, power or power_mode. Other properties, such as connection sides, may differ and are
     * set later.
     */
    private boolean expected(long index, CellRule rule, BlockState actual, BlockState target) {
        if (!actual.m_60713_(target.m_60734_()) || !ViewerRules.matches(project, index, rule, actual)) return false;
        for (Property<?> property : target.m_61147_()) if (Set.of("tier", "mode", "output", "power", "power_mode").contains(property.m_61708_()) && !actual.m_61143_(property).equals(target.m_61143_(property))) return false;
        return true;
    }

    /**
     * The queue may hold the configured cache bytes divided by 128 entries, with a minimum of one;
     * for example, 65,536 bytes allows 512 cables before analysis_limit. The position is stored
     * immutable because it is a map key.
     */
    private void connection(ServerLevel level, BlockPos pos, BlockState target) {
        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof FluidCableEntity || entity instanceof ITransporterCable || entity instanceof IEnergyCable) {
            if (connections.size() >= Math.max(1, ViewerConfig.CACHE_BYTES.get() / 128)) { fail("analysis_limit"); return; }
            connections.put(pos.m_7949_(), target);
        }
    }

    /**
     * Every side takes its connection type from the fluid cable side property of the target state,
     * whichever of the three cable kinds the block entity is; sides the state lacks stay
     * untouched.
     */
    private static void configure(ServerLevel level, BlockPos pos, BlockState target) {
        BlockEntity entity = level.m_7702_(pos);
        for (Direction d : Direction.values()) {
            EnumProperty<ConnectionType> property = FluidCableBlock.property(d);
            if (!target.m_61138_(property)) continue;
            ConnectionType type = target.m_61143_(property);
            if (entity instanceof FluidCableEntity cable) cable.setConnection(d, type);
            if (entity instanceof ITransporterCable cable) cable.setConnection(d, type);
            if (entity instanceof IEnergyCable cable) cable.setConnectionType(d, type);
        }
    }
}
