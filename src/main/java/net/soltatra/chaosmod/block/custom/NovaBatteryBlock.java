/*
 * Concrete battery block built on AbstractBatteryBlock. It supplies the nova battery item as its
 * drop stack and a NovaBatteryEntity as its block entity, while the shared battery behaviour comes
 * from the base class.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.NovaBatteryEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class NovaBatteryBlock extends AbstractBatteryBlock {
    public NovaBatteryBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }

    @Override
    protected ItemStack getDropStack() {
        // A new stack is built on each call, so every drop gets its own instance.
        return new ItemStack(ModItems.NOVA_BATTERY.get());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Each placement gets its own NovaBatteryEntity bound to that position and state.
        return new NovaBatteryEntity(blockPos, blockState);
    }
}
