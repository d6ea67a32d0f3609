// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity, written from chaosmod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla shulker box block entity: 27 item slots. */
public class ShulkerBoxBlockEntity extends BaseContainerBlockEntity
{
    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state)
    {
        super(BlockEntityType.SHULKER_BOX, pos, state, 27);
    }
}
