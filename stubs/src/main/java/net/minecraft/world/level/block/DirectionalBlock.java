// Stand-in for Minecraft's net.minecraft.world.level.block.DirectionalBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A block facing any of the six directions. */
public abstract class DirectionalBlock extends Block
{
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    protected DirectionalBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
