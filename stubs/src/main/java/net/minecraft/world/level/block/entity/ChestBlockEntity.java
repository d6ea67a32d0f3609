// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity, written from chaosmod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla chest block entity: 27 item slots. */
public class ChestBlockEntity extends BaseContainerBlockEntity
{
    public ChestBlockEntity(BlockPos pos, BlockState state)
    {
        super(BlockEntityType.CHEST, pos, state, 27);
    }
}
