// Stand-in for Minecraft's net.minecraft.world.level.block.entity.HopperBlockEntity, written from chaosmod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla hopper block entity: 5 item slots. */
public class HopperBlockEntity extends BaseContainerBlockEntity
{
    public HopperBlockEntity(BlockPos pos, BlockState state)
    {
        super(BlockEntityType.HOPPER, pos, state, 5);
    }
}
