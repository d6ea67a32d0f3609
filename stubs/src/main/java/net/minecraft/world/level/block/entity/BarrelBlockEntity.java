// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BarrelBlockEntity, written from chaosmod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla barrel block entity: 27 item slots. */
public class BarrelBlockEntity extends BaseContainerBlockEntity
{
    public BarrelBlockEntity(BlockPos pos, BlockState state)
    {
        super(BlockEntityType.BARREL, pos, state, 27);
    }
}
