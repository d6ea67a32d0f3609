/*
 * Six-slot refiner inventory: slot 0 takes anything but flux and machine modules, slot 2 only
 * flux, and slots 3–5 only what MachineUpgrades accepts for the current tier, one item each. Other
 * slots reject insertion. deserializeNBT forces Size 6 on a copy, so tags saved with another size
 * still load into six slots.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.function.IntSupplier;

import net.soltatra.chaosmod.item.custom.MachineModuleItem;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

public class RefinerInventory extends ItemStackHandler {

    /**
     * Read on each validity check, so a tier change applies at once; the no-argument constructor
     * fixes it at 0.
     */
    private final IntSupplier tier;

    public RefinerInventory() {
        this(() -> 0);
    }

    public RefinerInventory(IntSupplier tier) {
        super(6);
        this.tier = tier;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return switch (slot) {
            case 0 -> !RefinerStability.isFlux(stack) && !(stack.getItem() instanceof MachineModuleItem);
            case 2 -> RefinerStability.isFlux(stack);
            case 3, 4, 5 -> MachineUpgrades.accepts(this, 3, slot, stack, tier.getAsInt());
            default -> false;
        };
    }

    @Override
    public int getSlotLimit(int slot) {
        return slot >= 3 ? 1 : super.getSlotLimit(slot);
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        CompoundTag migrated = nbt.copy();
        migrated.putInt("Size", 6);
        super.deserializeNBT(migrated);
    }
}
