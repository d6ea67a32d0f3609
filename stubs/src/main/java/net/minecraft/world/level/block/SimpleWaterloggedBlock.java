// Stand-in for Minecraft's net.minecraft.world.level.block.SimpleWaterloggedBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** A block that can hold water in its WATERLOGGED property (bucket place/pickup). */
public interface SimpleWaterloggedBlock
{
    /** placeLiquid: a water source fills the block (WATERLOGGED) and schedules the water's tick. */
    default boolean m_7361_(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid)
    {
        if (state.getValue(BlockStateProperties.WATERLOGGED) || fluid.m_76152_() != Fluids.f_76193_) return false;
        if (!level.isClientSide())
        {
            level.setBlock(pos, state.setValue(BlockStateProperties.WATERLOGGED, true), 3);
            level.m_186469_(pos, fluid.m_76152_(), fluid.m_76152_().m_6718_(level));
        }
        return true;
    }

    /** Takes the water out into a bucket stack, leaving the block dry. */
    default ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state)
    {
        if (!state.getValue(BlockStateProperties.WATERLOGGED)) return ItemStack.f_41583_;
        level.setBlock(pos, state.setValue(BlockStateProperties.WATERLOGGED, false), 3);
        return new ItemStack(Items.f_42447_);
    }
}
