// Stand-in for Minecraft's net.minecraft.world.level.block.GrowingPlantHeadBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** chaosmod only tests blocks for this class. */
public class GrowingPlantHeadBlock extends Block
{
    public GrowingPlantHeadBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
