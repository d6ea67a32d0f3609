/*
 * Wraps each ForgeBlock as an item whose tooltip, for the terminal only, adds a yellow
 * stored-energy line and a gray structure-size line. The stored amount comes from the Energy
 * compound inside BlockEntityTag when present, read by ForgeMachineEntity.readEnergy, and
 * otherwise from EnergyDisplay.storedBig on the stack.
 */
package net.soltatra.chaosmod.chaosforge;

import java.math.BigInteger;
import java.util.List;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.EnergyDisplay;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public final class ForgeBlockItem extends BlockItem {
    private final ForgePart part;

    public ForgeBlockItem(Block block, ForgePart part) {
        // All parts share m_41486_(); only the terminal additionally gets m_41487_(1).
        super(block, part == ForgePart.TERMINAL
                ? new Item.Properties().m_41486_().m_41487_(1)
                : new Item.Properties().m_41486_());
        this.part = part;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        super.m_7373_(stack, level, lines, flag);
        if (part != ForgePart.TERMINAL) return;
        CompoundTag tag = stack.m_41737_("BlockEntityTag");
        BigInteger stored = tag != null && tag.m_128441_("Energy")
                ? ForgeMachineEntity.readEnergy(tag.m_128469_("Energy"))
                : EnergyDisplay.storedBig(stack);
        lines.add(Component.m_237110_("tooltip.chaosmod.stored_energy",
                BigEnergyMath.formatEnergySmart(stored),
                BigEnergyMath.formatEnergySmart(ForgeConfig.capacity().max(stored)))
                .m_130940_(ChatFormatting.YELLOW));
        lines.add(Component.m_237115_("gui.chaosmod.chaos_forge.structure_size")
                .m_130940_(ChatFormatting.GRAY));
    }
}
