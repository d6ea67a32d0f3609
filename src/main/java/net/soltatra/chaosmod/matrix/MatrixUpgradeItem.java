/*
 * Defines an item that carries a clamped upgrade tier and, optionally, one matrix part it is
 * limited to. A null target makes it a universal upgrade that matches any part. Using it on a
 * MatrixBlock whose part reports upgradeable() passes the work to MatrixBlock.tryApplyUpgrade. Any
 * other click falls back to default item handling. The target also decides the registry id and
 * which tooltip lines are shown.
 */
package net.soltatra.chaosmod.matrix;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class MatrixUpgradeItem extends Item {
    /**
     * Already run through MatrixPart.clampTier, so tier(), registryId() and the tooltip all work
     * from the same in-range value, even if the constructor got an out-of-range one.
     */
    private final int tier;
    /**
     * Null marks a universal upgrade; matches() then accepts every part, and the tooltip uses its
     * final branch.
     */
    @Nullable
    private final MatrixPart targetPart;

    public MatrixUpgradeItem(int tier, Properties properties) {
        // Universal form: passing a null target gives the "_energy_upgrade" registry id and the
        // universal tooltip.
        this(tier, null, properties);
    }

    public MatrixUpgradeItem(int tier, @Nullable MatrixPart targetPart, Properties properties) {
        super(properties);
        this.tier = MatrixPart.clampTier(tier);
        this.targetPart = targetPart;
    }

    public int tier() {
        return tier;
    }

    @Nullable
    public MatrixPart targetPart() {
        return targetPart;
    }

    /**
     * With a null target this is true for every part. Otherwise only the same MatrixPart reference
     * matches.
     */
    public boolean matches(MatrixPart part) {
        return targetPart == null || targetPart == part;
    }

    /**
     * Universal upgrades give tierKey(tier) + "_energy_upgrade". Targeted ones give tierKey(tier),
     * an underscore, the part's id(), then "_upgrade". Two items with the same tier and target
     * therefore produce the same id.
     */
    public String registryId() {
        if (targetPart == null) {
            return MatrixPart.tierKey(tier) + "_energy_upgrade";
        }
        return MatrixPart.tierKey(tier) + "_" + targetPart.id() + "_upgrade";
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        // Reads the block state at the clicked position, so the check below sees the block
        // actually placed there.
        BlockState state = level.m_8055_(pos);
        // Both conditions must hold before the upgrade path runs. This item's own tier and target
        // are not compared here, so any such check is left to tryApplyUpgrade.
        if (state.m_60734_() instanceof MatrixBlock matrixBlock && matrixBlock.part().upgradeable()) {
            return MatrixBlock.tryApplyUpgrade(level, pos, state, context.m_43723_(), context.m_43724_(), context.m_43722_());
        }
        // Any other block, or a matrix part that is not upgradeable, gets the base Item behaviour
        // instead of being consumed as an upgrade.
        return super.m_6225_(context);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // "Progression" shows the title one tier below this item's tier, the tier being upgraded
        // from.
        String prevTier = MatrixPart.tierTitle(tier - 1);
        String nextTier = MatrixPart.tierTitle(tier);
        // The branches test CORE, CELL and COIL by reference. A null target, or any other part,
        // falls to the universal else branch.
        if (targetPart == MatrixPart.CORE) {
            tooltip.add(Component.m_237113_("Energy Core Tier Upgrade").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Progression: " + prevTier + " -> " + nextTier).m_130940_(ChatFormatting.YELLOW));
            tooltip.add(Component.m_237113_("Target: Energy Core").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("Max Allowed Component Tier: " + nextTier).m_130940_(ChatFormatting.GREEN));
            tooltip.add(Component.m_237113_("Input/output limits scale with connected Transfer Coils").m_130940_(ChatFormatting.AQUA));
        } else if (targetPart == MatrixPart.CELL) {
            tooltip.add(Component.m_237113_("Capacitor Cell Tier Upgrade").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Progression: " + prevTier + " -> " + nextTier).m_130940_(ChatFormatting.YELLOW));
            tooltip.add(Component.m_237113_("Target: Capacitor Cell").m_130940_(ChatFormatting.GRAY));
            // Capacity comes from MatrixPart.cellCapacity for this item's clamped tier, formatted
            // by MatrixPart.formatEnergy.
            tooltip.add(Component.m_237113_("Cell Capacity: " + MatrixPart.formatEnergy(MatrixPart.cellCapacity(tier))).m_130940_(ChatFormatting.GREEN));
        } else if (targetPart == MatrixPart.COIL) {
            tooltip.add(Component.m_237113_("Energy Transfer Coil Tier Upgrade").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Progression: " + prevTier + " -> " + nextTier).m_130940_(ChatFormatting.YELLOW));
            tooltip.add(Component.m_237113_("Target: Energy Transfer Coil").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("Coil Rate: " + MatrixPart.formatRate(MatrixPart.coilTransfer(tier))).m_130940_(ChatFormatting.GREEN));
        } else {
            tooltip.add(Component.m_237113_("Universal Stellar Energy Matrix Upgrade").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Progression: " + prevTier + " -> " + nextTier).m_130940_(ChatFormatting.YELLOW));
            tooltip.add(Component.m_237113_("Targets: Energy Core, Capacitor Cell, Energy Transfer Coil").m_130940_(ChatFormatting.GRAY));
            // The universal tooltip shows both the cell capacity and the coil rate for the tier on
            // one line.
            tooltip.add(Component.m_237113_("Cell Capacity: " + MatrixPart.formatEnergy(MatrixPart.cellCapacity(tier))
                + " | Coil Rate: " + MatrixPart.formatRate(MatrixPart.coilTransfer(tier))).m_130940_(ChatFormatting.GREEN));
        }
        // Added after every branch, so each variant ends with the same usage hint.
        tooltip.add(Component.m_237113_("Right-Click an installed component to upgrade in place.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
