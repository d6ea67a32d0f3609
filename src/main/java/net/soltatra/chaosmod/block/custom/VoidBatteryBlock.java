package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.VoidBatteryEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Concrete battery block that drops the VOID_BATTERY item and creates a VoidBatteryEntity. Use,
 * drops, placement and ticking come from AbstractBatteryBlock.
 */
public class VoidBatteryBlock extends AbstractBatteryBlock
{
    public VoidBatteryBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    protected ItemStack getDropStack()
    {
        // A new stack on every call, because the drop logic writes energy and entity tags into it.
        return new ItemStack(ModItems.VOID_BATTERY.get());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState)
    {
        return new VoidBatteryEntity(pPos, pState);
    }
}
