/*
 * A block item that drains 2 energy units per inventory tick through the Forge energy capability
 * whenever level.f_46443_ is false.
 */
package net.soltatra.chaosmod.item.custom;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

public class VoidCoalGeneratorItem extends EnergyBlockItem {

    public VoidCoalGeneratorItem(Block block, Properties properties, int capacity, int receive, int extract) {
        super(block, properties, capacity, receive, extract);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        if (level.f_46443_)
            return;
        stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(storage -> {
            // The positive check skips extraction once the store is empty.
            if (storage.getEnergyStored() > 0)
                storage.extractEnergy(2, false);
        });
    }
}
