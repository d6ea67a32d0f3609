// Stand-in for Minecraft's net.minecraft.world.level.block.DropExperienceBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** An ore-like block that drops experience when broken. */
public class DropExperienceBlock extends Block
{
    private final IntProvider xpRange;

    public DropExperienceBlock(BlockBehaviour.Properties properties)
    {
        this(properties, ConstantInt.f_146476_);
    }

    public DropExperienceBlock(BlockBehaviour.Properties properties, IntProvider xpRange)
    {
        super(properties);
        this.xpRange = xpRange;
    }

    /** Forge: experience dropped when broken with the given fortune/silk touch levels. */
    public int getExpDrop(BlockState state, net.minecraft.world.level.LevelReader level, net.minecraft.util.RandomSource random, BlockPos pos, int fortune, int silkTouch)
    {
        return silkTouch == 0 ? xpRange.m_214085_(random) : 0;
    }
}
