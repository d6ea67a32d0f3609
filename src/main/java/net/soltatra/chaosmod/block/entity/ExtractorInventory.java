/*
 * Item storage for a machine with 31 slots: slots 0 to 26 accept any item, slot 27 takes only
 * flux, and slots 28 to 30 take upgrades that are checked against the current tier.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.function.IntSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

public class ExtractorInventory extends ItemStackHandler {
    private final IntSupplier tier;

    public ExtractorInventory() {
        // With no tier given, the tier is always 0.
        this(() -> 0);
    }

    public ExtractorInventory(IntSupplier tier) {
        super(31);
        this.tier = tier;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        if(slot < 27) return true;
        if (slot == 27) return RefinerStability.isFlux(stack);
        // Upgrade slots begin at 28, and the tier is read again on each check.
        return MachineUpgrades.accepts(this, 28, slot, stack, tier.getAsInt());
    }

    @Override
    public int getSlotLimit(int slot) {
        // Slots 28 and above hold one item each, while the rest keep the handler's default limit.
        return slot >= 28 ? 1 : super.getSlotLimit(slot);
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Force the saved size so older saves load into the full slot layout
        CompoundTag copy = tag.m_6426_();
        copy.m_128405_("Size", 31);
        super.deserializeNBT(copy);
    }
}
