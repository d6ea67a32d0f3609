// Stand-in for Minecraft's net.minecraft.world.item.BucketItem, written from chaosmod's calls.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A bucket holding one fluid (the empty bucket holds Fluids EMPTY). Used on the world, an empty bucket picks up
 * the source it looks at and a full one places its fluid; FluidUtil fills and empties them on fluid handlers.
 */
public class BucketItem extends Item
{
    private final Supplier<? extends Fluid> fluidSupplier;

    public BucketItem(Supplier<? extends Fluid> fluid, Properties properties)
    {
        super(properties);
        this.fluidSupplier = fluid;
    }

    public Fluid getFluid()
    {
        Fluid fluid = fluidSupplier.get();
        return fluid == null ? Fluids.f_76191_ : fluid;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack held = player.m_21120_(hand);
        Fluid content = getFluid();
        BlockHitResult hit = m_41435_(level, player, content == Fluids.f_76191_ ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        if (hit.m_6662_() != HitResult.Type.BLOCK)
        {
            return InteractionResultHolder.m_19098_(held);
        }
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        if (content == Fluids.f_76191_)
        {
            FluidState fluid = state.m_60819_();
            Item filled = fluid.m_76152_().m_6859_();
            // Only sources inside a LiquidBlock are taken; Minecraft also drains waterlogged
            // blocks through BucketPickup.
            if (!(state.m_60734_() instanceof LiquidBlock) || !fluid.m_76170_() || filled == Items.f_41852_)
            {
                return InteractionResultHolder.m_19100_(held);
            }
            level.m_7731_(pos, net.minecraft.world.level.block.Blocks.AIR.m_49966_(), 11);
            return InteractionResultHolder.m_19092_(exchange(held, player, new ItemStack(filled)), level.f_46443_);
        }
        BlockPos target = state.m_247087_() ? pos : pos.m_121945_(hit.m_82434_());
        BlockState there = level.m_8055_(target);
        // Only air or a replaceable block takes the fluid; Minecraft would also waterlog a block
        // that can hold it, make water vanish in ultrawarm dimensions and play a sound.
        if (!there.m_60795_() && !there.m_247087_())
        {
            return InteractionResultHolder.m_19100_(held);
        }
        level.m_7731_(target, content.m_76145_().m_76188_(), 11);
        Item empty = m_41469_() != null ? m_41469_() : Items.f_42446_;
        return InteractionResultHolder.m_19092_(exchange(held, player, new ItemStack(empty)), level.f_46443_);
    }

    /** The held bucket turns into result (creative players keep theirs; extra results go to the inventory). */
    private static ItemStack exchange(ItemStack held, Player player, ItemStack result)
    {
        if (player.m_150110_().f_35937_)
        {
            return held;
        }
        held.m_41774_(1);
        if (held.m_41619_())
        {
            return result;
        }
        if (!player.m_150109_().m_36054_(result))
        {
            player.m_36176_(result, false);
        }
        return held;
    }
}
