// Stand-in for Minecraft's net.minecraft.world.level.block.BushBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.IPlantable;

/** A plant that stands on a block below it. */
public class BushBlock extends Block implements IPlantable
{
    public BushBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
