// Stand-in for Minecraft's net.minecraft.world.level.block.BambooStalkBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** chaosmod only tests blocks for this class. */
public class BambooStalkBlock extends Block
{
    public BambooStalkBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
