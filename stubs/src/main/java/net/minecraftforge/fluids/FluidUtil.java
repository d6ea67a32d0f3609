// Stand-in for Forge's net.minecraftforge.fluids.FluidUtil, written from chaosmod's calls.
package net.minecraftforge.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import org.jetbrains.annotations.Nullable;

/** Player/bucket interaction with fluid handlers. */
public final class FluidUtil
{
    private static final int BUCKET_VOLUME = 1000;

    private FluidUtil()
    {
    }

    /** The fluid handler a single item of the stack offers. */
    public static LazyOptional<IFluidHandlerItem> getFluidHandler(ItemStack stack)
    {
        return stack.m_255036_(1).getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM);
    }

    /** Uses the held container on the fluid handler the block at pos offers on side. */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, Level level, BlockPos pos, @Nullable Direction side)
    {
        BlockEntity be = level.m_7702_(pos);
        if (be == null)
        {
            return false;
        }
        IFluidHandler handler = be.getCapability(ForgeCapabilities.FLUID_HANDLER, side).orElse(null);
        return handler != null && interactWithFluidHandler(player, hand, handler);
    }

    /**
     * Empties the held container into the handler, or else fills it from the handler. A full bucket becomes an
     * empty one and an empty bucket a full one (creative players keep what they hold).
     */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, IFluidHandler handler)
    {
        ItemStack held = player.m_21120_(hand);
        if (held.m_41619_())
        {
            return false;
        }
        // Emptying the held container into the handler is tried before filling it from the
        // handler; Forge's interactWithFluidHandler tries filling the container first and only
        // then emptying it.
        if (held.m_41720_() instanceof BucketItem bucket)
        {
            Fluid fluid = bucket.getFluid();
            if (fluid == Fluids.f_76191_)
            {
                return fillBucket(player, hand, held, handler);
            }
            FluidStack contents = new FluidStack(fluid, BUCKET_VOLUME);
            if (handler.fill(contents, IFluidHandler.FluidAction.SIMULATE) != BUCKET_VOLUME)
            {
                return false;
            }
            // No bucket fill or empty sound is played on this or any other successful transfer in
            // this stub, unlike Forge, which plays the fluid type's sound for the player.
            handler.fill(contents, IFluidHandler.FluidAction.EXECUTE);
            if (!player.m_150110_().f_35937_)
            {
                Item empty = held.m_41720_().m_41469_() != null ? held.m_41720_().m_41469_() : Items.f_42446_;
                giveResult(player, hand, held, new ItemStack(empty));
            }
            return true;
        }
        IFluidHandlerItem itemHandler = held.m_255036_(1).getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).orElse(null);
        if (itemHandler == null)
        {
            return false;
        }
        FluidStack inItem = itemHandler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        if (!inItem.isEmpty())
        {
            int accepted = handler.fill(inItem, IFluidHandler.FluidAction.SIMULATE);
            if (accepted > 0)
            {
                FluidStack moved = itemHandler.drain(new FluidStack(inItem, accepted), IFluidHandler.FluidAction.EXECUTE);
                handler.fill(moved, IFluidHandler.FluidAction.EXECUTE);
                if (!player.m_150110_().f_35937_)
                {
                    giveResult(player, hand, held, itemHandler.getContainer());
                }
                return true;
            }
        }
        for (int tank = 0; tank < handler.getTanks(); tank++)
        {
            FluidStack available = handler.drain(handler.getFluidInTank(tank).copy(), IFluidHandler.FluidAction.SIMULATE);
            if (available.isEmpty())
            {
                continue;
            }
            int room = itemHandler.fill(available, IFluidHandler.FluidAction.SIMULATE);
            if (room > 0)
            {
                FluidStack moved = handler.drain(new FluidStack(available, room), IFluidHandler.FluidAction.EXECUTE);
                itemHandler.fill(moved, IFluidHandler.FluidAction.EXECUTE);
                if (!player.m_150110_().f_35937_)
                {
                    giveResult(player, hand, held, itemHandler.getContainer());
                }
                return true;
            }
        }
        return false;
    }

    private static boolean fillBucket(Player player, InteractionHand hand, ItemStack held, IFluidHandler handler)
    {
        for (int tank = 0; tank < handler.getTanks(); tank++)
        {
            FluidStack inTank = handler.getFluidInTank(tank);
            if (inTank.isEmpty())
            {
                continue;
            }
            Item filled = inTank.getFluid().m_6859_();
            if (filled == null || filled == Items.f_41852_)
            {
                continue;
            }
            FluidStack wanted = new FluidStack(inTank, BUCKET_VOLUME);
            if (handler.drain(wanted, IFluidHandler.FluidAction.SIMULATE).getAmount() != BUCKET_VOLUME)
            {
                continue;
            }
            handler.drain(wanted, IFluidHandler.FluidAction.EXECUTE);
            if (!player.m_150110_().f_35937_)
            {
                giveResult(player, hand, held, new ItemStack(filled));
            }
            return true;
        }
        return false;
    }

    /** One held item is used up and replaced by result (in the hand if it was the last, else into the inventory). */
    private static void giveResult(Player player, InteractionHand hand, ItemStack held, ItemStack result)
    {
        held.m_41774_(1);
        if (held.m_41619_())
        {
            player.m_21008_(hand, result);
        }
        else if (!result.m_41619_() && !player.m_150109_().m_36054_(result))
        {
            player.m_36176_(result, false);
        }
    }
}
