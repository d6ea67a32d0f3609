// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity, written from chaosmod's calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.wrapper.InvWrapper;

/**
 * The vanilla chest block entity: 27 item slots. Half of a double chest offers, as Forge does,
 * one item handler over both halves (the RIGHT half's slots first).
 */
public class ChestBlockEntity extends BaseContainerBlockEntity
{
    public ChestBlockEntity(BlockPos pos, BlockState state)
    {
        // Minecraft's chest also has loot tables, custom names, lid animation and open counting,
        // none of which exist here.
        super(BlockEntityType.CHEST, pos, state, 27);
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side)
    {
        if (cap == ForgeCapabilities.ITEM_HANDLER && !remove)
        {
            ChestBlockEntity other = otherHalf();
            if (other != null)
            {
                boolean thisFirst = getBlockState().getValue(ChestBlock.TYPE) == ChestType.RIGHT;
                Container both = new Both(thisFirst ? this : other, thisFirst ? other : this);
                // A fresh handler is made on each call; Forge caches one and invalidates it when
                // the block state changes, so a handler kept from here still spans both halves
                // after they split.
                return LazyOptional.of(() -> new InvWrapper(both)).cast();
            }
        }
        return super.getCapability(cap, side);
    }

    /** The other half when this chest and its neighbour form a double chest, else null. */
    @Nullable
    private ChestBlockEntity otherHalf()
    {
        BlockState state = getBlockState();
        if (level == null || !(state.getBlock() instanceof ChestBlock) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return null;
        BlockPos otherPos = worldPosition.relative(ChestBlock.getConnectedDirection(state));
        BlockState otherState = level.getBlockState(otherPos);
        if (!otherState.is(state.getBlock()) || otherState.getValue(ChestBlock.FACING) != state.getValue(ChestBlock.FACING)
            || otherState.getValue(ChestBlock.TYPE) != state.getValue(ChestBlock.TYPE).getOpposite()) return null;
        return level.getBlockEntity(otherPos) instanceof ChestBlockEntity c && !c.isRemoved() ? c : null;
    }

    /** Two chest inventories seen as one (first's slots, then second's). */
    private record Both(Container first, Container second) implements Container
    {
        private Container of(int slot) { return slot < first.m_6643_() ? first : second; }
        private int local(int slot) { return slot < first.m_6643_() ? slot : slot - first.m_6643_(); }

        @Override public int m_6643_() { return first.m_6643_() + second.m_6643_(); }
        @Override public boolean m_7983_() { return first.m_7983_() && second.m_7983_(); }
        @Override public ItemStack m_8020_(int slot) { return of(slot).m_8020_(local(slot)); }
        @Override public ItemStack m_7407_(int slot, int count) { return of(slot).m_7407_(local(slot), count); }
        @Override public ItemStack m_8016_(int slot) { return of(slot).m_8016_(local(slot)); }
        @Override public void m_6836_(int slot, ItemStack stack) { of(slot).m_6836_(local(slot), stack); }
        @Override public int m_6893_() { return first.m_6893_(); }
        @Override public void m_6596_() { first.m_6596_(); second.m_6596_(); }
        @Override public boolean m_6542_(Player player) { return first.m_6542_(player) && second.m_6542_(player); }
        @Override public boolean m_7013_(int slot, ItemStack stack) { return of(slot).m_7013_(local(slot), stack); }
        @Override public void m_6211_() { first.m_6211_(); second.m_6211_(); }
    }
}
