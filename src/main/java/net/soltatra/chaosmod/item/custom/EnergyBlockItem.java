/*
 * Block item for energy-storing blocks: it keeps the block's capacity and transfer limits and
 * reads the stack's stored amount through EnergyDisplay for bar visibility, bar width and the
 * tooltip. It then hands the same limits to an EnergyCapabilityProvider built for each stack.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.List;

import net.soltatra.chaosmod.energy.EnergyDisplay;
import net.soltatra.chaosmod.item.EnergyCapabilityProvider;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

import org.jetbrains.annotations.Nullable;

/**
 * Generic item for machine blocks that store energy.
 * Shows the stored energy as a bar and in the tooltip, and exposes it
 * through an energy capability.
 */
public class EnergyBlockItem extends BlockItem {
    private final long capacity;
    private final long maxReceive;
    private final long maxExtract;
    /**
     * decayRate is only handed to EnergyCapabilityProvider; the five-argument constructor sets it
     * to 0.
     */
    private final int decayRate;

    public EnergyBlockItem(Block pBlock, Item.Properties pProperties, long capacity, long maxReceive, long maxExtract, int decayRate) {
        super(pBlock, pProperties);
        this.capacity = capacity;
        this.maxReceive = maxReceive;
        this.maxExtract = maxExtract;
        this.decayRate = decayRate;
    }

    public EnergyBlockItem(Block pBlock, Item.Properties pProperties, long capacity, long maxReceive, long maxExtract) {
        this(pBlock, pProperties, capacity, maxReceive, maxExtract, 0);
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The bar shows only while EnergyDisplay reports more than zero stored.
        return EnergyDisplay.stored(stack) > 0;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // A slot change always animates; within the same slot only a different m_41720_ value
        // does, so stacks differing in other data give false.
        if (slotChanged) {
            return true;
        }
        return oldStack.m_41720_() != newStack.m_41720_();
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // A capacity of zero or less returns 0 before any division.
        if (capacity <= 0) return 0;
        long currentEnergy = EnergyDisplay.stored(stack);
        float ratio = (float) ((double) currentEnergy / (double) capacity);
        ratio = Math.max(0.0f, Math.min(ratio, 1.0f));
        // Example: 500 stored of 1000 gives ratio 0.5 and round(6.5) = 7; stored above capacity
        // clamps to 13, negative to 0.
        return Math.round(13.0f * ratio);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        return 0xFF0000; // always red
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        pTooltipComponents.add(Component.m_237110_("tooltip.chaosmod.stored_energy", EnergyDisplay.format(EnergyDisplay.stored(pStack)), EnergyDisplay.format(capacity))
                .m_130940_(ChatFormatting.YELLOW));
        // The stored-energy line comes before any lines from super.
        super.m_7373_(pStack, pLevel, pTooltipComponents, pIsAdvanced);
    }

    @Nullable
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // Each stack gets its own provider built with this item's limits.
        return new EnergyCapabilityProvider(stack, capacity, maxReceive, maxExtract, decayRate);
    }
}
