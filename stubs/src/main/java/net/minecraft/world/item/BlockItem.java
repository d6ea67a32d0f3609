// Stand-in for Minecraft's net.minecraft.world.item.BlockItem, written from chaosmod's calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The item of a block; using it on a block face places the block. */
public class BlockItem extends Item
{
    private final Block block;

    public BlockItem(Block block, Properties properties)
    {
        super(properties);
        this.block = block;
        Item.linkBlock(block, this);
    }

    /** getBlock */
    public Block m_40614_()
    {
        return block;
    }

    public Block getBlock()
    {
        return m_40614_();
    }

    @Override
    public String m_5524_()
    {
        return block.m_7705_();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        InteractionResult result = m_40576_(new BlockPlaceContext(context));
        return result;
    }

    /** place: puts the block's placement state at the context position and uses up one item. */
    public InteractionResult m_40576_(BlockPlaceContext context)
    {
        if (!context.m_7059_())
        {
            return InteractionResult.FAIL;
        }
        BlockState state = block.m_5573_(context);
        // Only survival is checked here; Minecraft also refuses a spot an entity blocks and plays
        // the place sound, both of which this stub skips.
        if (state == null || !state.m_60710_(context.m_43725_(), context.m_8083_()))
        {
            return InteractionResult.FAIL;
        }
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        if (!level.m_7731_(pos, state, 11))
        {
            return InteractionResult.FAIL;
        }
        BlockState placed = level.m_8055_(pos);
        if (placed.m_60713_(block))
        {
            updateCustomBlockEntityTag(level, pos, stack);
            block.m_6402_(level, pos, placed, player, stack);
        }
        if (player == null || !player.m_150110_().f_35937_)
        {
            stack.m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Copies the stack's BlockEntityTag into the new block entity (server side only). */
    private static void updateCustomBlockEntityTag(Level level, BlockPos pos, ItemStack stack)
    {
        // Copies the tag whoever places the block, unlike Minecraft, which requires an operator
        // for block entities that only operators may set.
        if (level.f_46443_)
        {
            return;
        }
        CompoundTag tag = stack.m_41737_("BlockEntityTag");
        if (tag == null)
        {
            return;
        }
        BlockEntity be = level.m_7702_(pos);
        if (be != null)
        {
            CompoundTag merged = be.m_187482_();
            CompoundTag before = merged.m_6426_();
            merged.m_128391_(tag);
            if (!merged.equals(before))
            {
                be.m_142466_(merged);
                be.m_6596_();
            }
        }
    }
}
