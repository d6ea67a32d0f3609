/*
 * Carries a panel request from client to server, and the server answers with a
 * MachinePanelStatePacket. handle checks the sender, the loaded root block, support, the
 * configurator and permissions. It then either pages the view on a negative action, edits
 * controller groups, or applies one numbered action to the target machine's MachineControl state.
 * send builds every reply: it lists the machines visible from the source, filters them by group,
 * snapshots them and ships one 64-row page with group and anchor data. root is the block whose
 * panel is open, and target is the machine being changed.
 */
package net.soltatra.chaosmod.machine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.soltatra.chaosmod.block.entity.OrbitalDeflectorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/** Server-authoritative machine configuration and page requests. */
public record MachinePanelPacket(BlockPos root, BlockPos target, int action, int value, String text, String filter) {
    /**
     * For actions that need no text: text and filter are empty, which means no group and no
     * filter.
     */
    public MachinePanelPacket(BlockPos root, BlockPos target, int action, int value) {
        this(root, target, action, value, "", "");
    }

    public MachinePanelPacket(FriendlyByteBuf buffer) {
        // Read order must match toBytes: two positions, two ints, then two strings with a limit of
        // 24.
        this(buffer.m_130135_(), buffer.m_130135_(), buffer.readInt(), buffer.readInt(),
                buffer.m_130136_(24), buffer.m_130136_(24));
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130064_(root);
        buffer.m_130064_(target);
        buffer.writeInt(action);
        buffer.writeInt(value);
        buffer.m_130072_(text, 24);
        buffer.m_130072_(filter, 24);
    }

    /** Opens the panel screen for anchors and calibratable machines. */
    public static void open(ServerPlayer player, BlockEntity blockEntity) {
        // Anchors and calibratable machines both open on page 0 with no filter, and any other
        // block gets no screen.
        if (blockEntity instanceof InfrastructureEntity infrastructure && infrastructure.anchor()) {
            send(player, blockEntity, true, 0, "");
        } else if (MachineControl.supportsCalibration(blockEntity)) {
            send(player, blockEntity, true, 0, "");
        }
    }

    /**
     * Infrastructure blocks that are not anchors act as controllers, and their panel lists the
     * whole network.
     */
    private static boolean controller(BlockEntity blockEntity) {
        return blockEntity instanceof InfrastructureEntity infrastructure && !infrastructure.anchor();
    }

    private static void send(ServerPlayer player, BlockEntity source, boolean open, int requestedPage, String filter) {
        List<BlockEntity> machines = controller(source) ? MachineControl.network(source) : List.of(source);
        CompoundTag root = MachineControl.state(source);
        CompoundTag assignments = root.m_128469_("Assignments");
        ListTag rows = new ListTag();
        List<CompoundTag> all = new ArrayList<>();
        for (int index = 0; index < machines.size(); index++) {
            BlockEntity machine = machines.get(index);
            // The controller is left out of its own listing but still counted by index, so Index
            // is the position in the full network list.
            if (controller(source) && machine == source) continue;
            // Assignments maps a machine's packed position, written as a decimal string, to its
            // group name.
            String group = assignments.m_128461_(Long.toString(machine.m_58899_().m_121878_()));
            if (!filter.isEmpty() && !filter.equals(group)) continue;
            CompoundTag row = MachineControl.snapshot(machine);
            row.m_128359_("Group", group);
            row.m_128405_("Index", index);
            all.add(row);
        }
        // Ceiling division with at least one page: 0 rows gives 1 page, 64 rows gives 1, and 65
        // rows gives 2.
        int pages = Math.max(1, (all.size() + 63) / 64);
        // Clamps the request to 0 through pages - 1, so a page past the end shows the last one.
        int page = Math.max(0, Math.min(pages - 1, requestedPage));
        // Only one page of machine telemetry ever crosses the network.
        for (int index = page * 64; index < Math.min(all.size(), page * 64 + 64); index++) {
            rows.add(all.get(index));
        }
        CompoundTag data = new CompoundTag();
        data.m_128365_("Rows", rows);
        data.m_128356_("Root", source.m_58899_().m_121878_());
        data.m_128405_("Page", page);
        data.m_128405_("Pages", pages);
        data.m_128405_("Total", all.size());
        data.m_128359_("Filter", filter);
        // Type 8 selects the string tags that hold group names.
        data.m_128365_("Groups", root.m_128437_("Groups", 8).m_6426_());
        data.m_128379_("Controller", controller(source));
        if (source instanceof InfrastructureEntity infrastructure && infrastructure.anchor()) {
            data.m_128379_("Anchor", true);
            data.m_128405_("Range", infrastructure.range());
            data.m_128356_("Cost", infrastructure.cost());
            data.m_128356_("Energy", infrastructure.getLongEnergyStored());
            data.m_128356_("MaxEnergy", infrastructure.getLongMaxEnergyStored());
        }
        ModMessages.sendToPlayer(new MachinePanelStatePacket(data, open), player);
    }

    /**
     * Accepts the configurator in either hand.
     */
    private static boolean tool(ServerPlayer player) {
        return player.m_21205_().m_150930_(ModItems.CONFIGURATOR.get())
                || player.m_21206_().m_150930_(ModItems.CONFIGURATOR.get());
    }

    public boolean handle(Supplier<NetworkEvent.Context> context) {
        ServerPlayer sender = context.get().getSender();
        // A missing sender, or one that fails the state check or the distance check against the
        // root block's centre, ends handling. Every branch returns true, which marks the packet as
        // handled.
        if (sender == null || sender.m_5833_()
                || sender.m_20275_(root.m_123341_() + 0.5D, root.m_123342_() + 0.5D, root.m_123343_() + 0.5D) > 64.0D) return true;
        ServerLevel level = sender.m_284548_();
        if (!level.m_46805_(root)) return true;
        BlockEntity source = level.m_7702_(root);
        if (!MachineControl.supports(source)) return true;
        // Infrastructure and orbital deflector panels work without the configurator, and every
        // other machine needs it in hand.
        if (!(source instanceof InfrastructureEntity) && !(source instanceof OrbitalDeflectorEntity) && !tool(sender)) return true;
        if (action < 0) {
            // Page navigation is view-only and already range bounded by send().
            send(sender, source, false, Math.max(0, value), filter);
            return true;
        }
        // Non-controller panels accept only actions 7, 10 to 13 and 15.
        if (!controller(source) && (action < 10 || action > 13) && action != 15 && action != 7) return true;
        if (!level.m_7966_(sender, root) || !sender.m_36326_()) return true;
        CompoundTag data = MachineControl.state(source);
        ListTag groups = data.m_128437_("Groups", 8);
        String group = text.strip();
        boolean hasGroup = groups.stream().anyMatch(tag -> tag.m_7916_().equals(group));
        // Actions 20 and 22 edit group names on the controller's own state and skip the target
        // lookup.
        if (controller(source) && (action == 20 || action == 22)) {
            // A group is added only when it is not blank, not already present, and fewer than 32
            // groups exist.
            if (action == 20 && !group.isEmpty() && !hasGroup && groups.size() < 32) {
                groups.add(StringTag.m_129297_(group));
                data.m_128365_("Groups", groups);
            }
            if (action == 22 && hasGroup) {
                groups.removeIf(tag -> tag.m_7916_().equals(group));
                data.m_128365_("Groups", groups);
                CompoundTag map = data.m_128469_("Assignments");
                // Loops over a copy of the keys because entries are removed during the loop, which
                // unassigns every machine in the removed group.
                for (String key : new HashSet<>(map.m_128431_())) if (map.m_128461_(key).equals(group)) map.m_128473_(key);
                data.m_128365_("Assignments", map);
            }
            source.m_6596_();
            send(sender, source, false, 0, "");
            return true;
        }
        if (!level.m_46805_(target)) return true;
        BlockEntity blockEntity = level.m_7702_(target);
        if (!MachineControl.supports(blockEntity)) return true;
        List<BlockEntity> machines = controller(source) ? MachineControl.network(source) : List.of(source);
        // The target must appear in the listing built from the source, so a panel cannot edit
        // machines outside it.
        if (!machines.contains(blockEntity) || !level.m_7966_(sender, target)) return true;
        CompoundTag state = MachineControl.state(blockEntity);
        // MachineControl.rule is called for ids 1 and 2 (ENERGY and STABILITY) on every edit,
        // before the selected metric's rule is fetched.
        MachineControl.rule(state, 1);
        MachineControl.rule(state, 2);
        MachineMetric selected = MachineMetric.selected(blockEntity);
        CompoundTag rule = MachineControl.rule(state, selected.id);
        if (action == 0) {
            state.m_128379_("Enabled", !state.m_128471_("Enabled"));
            // ControlMode follows the toggle: 0 when enabled and 1 when disabled.
            state.m_128405_("ControlMode", state.m_128471_("Enabled") ? 0 : 1);
        } else if (action == 1) {
            // Cycles through 0, 1, 2, 3 and back to 0.
            state.m_128405_("Redstone", (state.m_128451_("Redstone") + 1) % 4);
        } else if (action >= 10 && action <= 13 || action == 15) {
            // Calibration applies only from a non-controller panel on its own block, with the
            // configurator held.
            if (!MachineControl.supportsCalibration(blockEntity) || controller(source) || !root.equals(target) || !tool(sender)) return true;
            int[] calibration = state.m_128465_("Dial");
            if (calibration.length == 5) {
                // Actions 10 to 13 write dial slots 0 to 3 and action 15 writes slot 4, each
                // clamped to 0 through 1000. A Dial array of any other length is left untouched.
                calibration[action == 15 ? 4 : action - 10] = Math.max(0, Math.min(1000, value));
                state.m_128385_("Dial", calibration);
            }
        } else if (action == 2) {
            // Cycles through 0, 1, 2 and back to 0.
            state.m_128405_("Output", (state.m_128451_("Output") + 1) % 3);
        } else if (action == 3) {
            state.m_128405_("Automation", MachineMetric.next(blockEntity).id);
        } else if (action == 4 && selected != MachineMetric.RELEASE) {
            // Low is kept between 0 and High - 1, so with High 80 a value of 95 stores 79. RELEASE
            // ignores this action.
            rule.m_128405_("Low", Math.max(0, Math.min(rule.m_128451_("High") - 1, value)));
        } else if (action == 5) {
            // High is kept between Low + 1 (or 50 for RELEASE) and the metric max, so WASTE with
            // Low 25 and a value of 10 stores 26.
            rule.m_128405_("High", Math.max(selected == MachineMetric.RELEASE ? 50
                    : rule.m_128451_("Low") + 1, Math.min(selected.max, value)));
        } else if (action == 14) {
            // With no metric chosen, ENERGY is set, matching the rule already fetched through
            // byId(0). Enabling the rule switches the machine to mode 2 and enables it.
            if (state.m_128451_("Automation") == 0) state.m_128405_("Automation", 1);
            rule.m_128379_("Enabled", !rule.m_128471_("Enabled"));
            if (rule.m_128471_("Enabled")) {
                state.m_128405_("ControlMode", 2);
                state.m_128379_("Enabled", true);
            }
        } else if (action == 6) {
            // value indexes the full machine list from the source, including a controller itself.
            if (value >= 0 && value < machines.size()) {
                BlockEntity monitor = machines.get(value);
                // Stores the monitored machine's packed position and clears MonitorConnected.
                // Controllers also record their own position as MonitorRoot.
                if (selected != MachineMetric.RELEASE && selected.supports(monitor)) {
                    rule.m_128356_("Monitor", monitor.m_58899_().m_121878_());
                    rule.m_128473_("MonitorConnected");
                    if (controller(source)) rule.m_128356_("MonitorRoot", root.m_121878_());
                }
            }
        } else if (action == 7) {
            // Range changes reach only anchors and orbital deflectors, through their own setters.
            if (blockEntity instanceof InfrastructureEntity infrastructure && infrastructure.anchor()) infrastructure.range(value);
            else if (blockEntity instanceof OrbitalDeflectorEntity deflector) deflector.setChunkRange(value);
        } else if (action == 8) {
            // Modes 0 and 2 leave the machine enabled, and mode 1 disables it.
            int mode = Math.max(0, Math.min(2, value));
            state.m_128405_("ControlMode", mode);
            state.m_128379_("Enabled", mode != 1);
            if (mode == 2 && state.m_128451_("Automation") == 0) {
                // Automate on stability when the machine reports it, otherwise on energy.
                boolean energy = MachineControl.stability(blockEntity) < 0;
                state.m_128405_("Automation", energy ? 1 : 2);
                MachineControl.rule(state, energy ? 1 : 2).m_128379_("Enabled", true);
            }
        } else if (action == 9) {
            // Priority is clamped to 0 through 2.
            state.m_128405_("Priority", Math.max(0, Math.min(2, value)));
        } else if (action == 21 && controller(source) && (hasGroup || group.isEmpty())) {
            CompoundTag map = data.m_128469_("Assignments");
            map.m_128359_(Long.toString(target.m_121878_()), group);
            data.m_128365_("Assignments", map);
            source.m_6596_();
        }
        if ((action == 0 || action == 8 || action == 14) && blockEntity instanceof NovaReactorControllerEntity reactor) {
            // Enabled is read back from the reactor after the request, so the stored state matches
            // what the reactor reports.
            reactor.setControlActive(state.m_128471_("Enabled"));
            state.m_128379_("Enabled", reactor.isControlActive());
        }
        blockEntity.m_6596_();
        // A disabled infrastructure block has release called after every edit.
        if (blockEntity instanceof InfrastructureEntity infrastructure && !state.m_128471_("Enabled")) infrastructure.release();
        int index = 0;
        CompoundTag assignments = data.m_128469_("Assignments");
        // Finds the changed machine's position using the same skip rules as send, so index / 64 is
        // its page. For example, position 130 gives page 2.
        for (BlockEntity machine : machines) {
            if (controller(source) && machine == source || !filter.isEmpty()
                    && !filter.equals(assignments.m_128461_(Long.toString(machine.m_58899_().m_121878_())))) continue;
            if (machine == blockEntity) break;
            index++;
        }
        // Return to the page that contains the changed machine.
        send(sender, source, false, index / 64, filter);
        return true;
    }
}
