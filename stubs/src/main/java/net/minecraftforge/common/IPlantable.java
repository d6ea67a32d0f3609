// Stand-in for Forge's net.minecraftforge.common.IPlantable, written from chaosmod's calls.
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/** A block that grows on other blocks: crops on farmland, the rest on plains ground. */
public interface IPlantable
{
    default PlantType getPlantType(BlockGetter level, BlockPos pos)
    {
        return this instanceof CropBlock ? PlantType.CROP : PlantType.PLAINS;
    }

    default BlockState getPlant(BlockGetter level, BlockPos pos)
    {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() == this ? state : ((Block) this).defaultBlockState();
    }
}
