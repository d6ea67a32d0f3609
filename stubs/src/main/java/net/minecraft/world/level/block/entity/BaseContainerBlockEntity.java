// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BaseContainerBlockEntity, written from chaosmod's calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

/**
 * A block entity with a fixed number of item slots (vanilla chests, barrels, hoppers, shulker
 * boxes): a Container, saved under "Items", offered as an item handler capability on every side.
 */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container
{
    protected NonNullList<ItemStack> items;
    private LazyOptional<IItemHandler> itemHandler;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size)
    {
        super(type, pos, state);
        this.items = NonNullList.withSize(size, ItemStack.f_41583_);
        this.itemHandler = LazyOptional.of(() -> new InvWrapper(this));
    }

    @Override public int m_6643_() { return items.size(); }

    @Override
    public boolean m_7983_()
    {
        for (ItemStack s : items) if (!s.m_41619_()) return false;
        return true;
    }

    /**
     * Out-of-range slots give the empty stack here; Minecraft's list lookup throws.
     */
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override
    public ItemStack m_7407_(int slot, int count)
    {
        if (slot < 0 || slot >= items.size() || count <= 0 || items.get(slot).m_41619_()) return ItemStack.f_41583_;
        ItemStack taken = items.get(slot).m_41620_(count);
        m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot)
    {
        if (slot < 0 || slot >= items.size()) return ItemStack.f_41583_;
        ItemStack s = items.get(slot);
        items.set(slot, ItemStack.f_41583_);
        return s;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack)
    {
        // Out-of-range slots are ignored here, where Minecraft's list throws.
        if (slot < 0 || slot >= items.size()) return;
        items.set(slot, stack);
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    @Override public void m_6596_() { super.m_6596_(); }

    @Override
    public boolean m_6542_(Player player)
    {
        return level != null && level.getBlockEntity(worldPosition) == this
            && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void m_6211_()
    {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
        // Minecraft clears the list without marking the block changed.
        m_6596_();
    }

    @Override
    public void load(CompoundTag tag)
    {
        // Only Items and ForgeData are read; Minecraft's containers also load CustomName, Lock and
        // LootTable, so those are lost on a save here.
        super.load(tag);
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
        ListTag list = tag.getList("Items", 10);
        for (int i = 0; i < list.size(); i++)
        {
            CompoundTag t = list.getCompound(i);
            int slot = t.getByte("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.of(t));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag)
    {
        super.saveAdditional(tag);
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++)
        {
            ItemStack s = items.get(i);
            if (s.m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) i);
            s.m_41739_(t);
            list.add(t);
        }
        tag.put("Items", list);
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side)
    {
        if (cap == ForgeCapabilities.ITEM_HANDLER && !remove) return itemHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps()
    {
        super.invalidateCaps();
        itemHandler.invalidate();
    }

    @Override
    public void reviveCaps()
    {
        super.reviveCaps();
        itemHandler = LazyOptional.of(() -> new InvWrapper(this));
    }
}
