// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory, written from chaosmod's calls.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The player's 36 main slots (0-8 hotbar), 4 armour slots and the offhand, with the selected hotbar slot. */
public class Inventory implements Container
{
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    /** Mojang name of f_35974_ (the same list). */
    public final NonNullList<ItemStack> items = this.f_35974_;
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(this.f_35974_, this.f_35975_, this.f_35976_);
    public int f_35977_;
    public final Player f_35978_;
    /** Mojang name of f_35978_ (same player). */
    public final Player player;
    private int timesChanged;

    public Inventory(Player player)
    {
        this.f_35978_ = player;
        this.player = player;
    }

    public net.minecraft.network.chat.Component m_5446_()
    {
        return net.minecraft.network.chat.Component.m_237115_("container.inventory");
    }

    /**
     * Ticks the carried items (Item#m_6883_ inventoryTick with slot index and selected flag; worn armour
     * also gets Forge's onArmorTick), as the player's tick does each tick.
     */
    public void m_36068_()
    {
        for (int i = 0; i < this.f_35974_.size(); i++)
        {
            ItemStack stack = this.f_35974_.get(i);
            // Calls the item directly, so the stack's pickup pop timer is not counted down here as
            // vanilla's ItemStack.inventoryTick does.
            if (!stack.m_41619_()) stack.m_41720_().m_6883_(stack, this.f_35978_.m_9236_(), this.f_35978_, i, this.f_35977_ == i);
        }
        for (int i = 0; i < this.f_35975_.size(); i++)
        {
            ItemStack stack = this.f_35975_.get(i);
            if (stack.m_41619_()) continue;
            // Armour and offhand always get selected false here; vanilla passes selected == index
            // in every compartment, so armour slot 0 counts as selected while hotbar slot 0 is.
            stack.m_41720_().m_6883_(stack, this.f_35978_.m_9236_(), this.f_35978_, i, false);
            stack.m_41720_().onArmorTick(stack, this.f_35978_.m_9236_(), this.f_35978_);
        }
        ItemStack off = this.f_35976_.get(0);
        if (!off.m_41619_()) off.m_41720_().m_6883_(off, this.f_35978_.m_9236_(), this.f_35978_, 0, false);
    }

    public ItemStack m_36056_()
    {
        return this.f_35977_ >= 0 && this.f_35977_ < 9 ? this.f_35974_.get(this.f_35977_) : ItemStack.f_41583_;
    }

    public int m_36050_()
    {
        for (int i = 0; i < this.f_35974_.size(); i++)
        {
            if (this.f_35974_.get(i).m_41619_()) return i;
        }
        return -1;
    }

    private int slotWithRemainingSpace(ItemStack stack)
    {
        if (hasRemainingSpace(m_8020_(this.f_35977_), stack)) return this.f_35977_;
        if (hasRemainingSpace(m_8020_(40), stack)) return 40;
        for (int i = 0; i < this.f_35974_.size(); i++)
        {
            if (hasRemainingSpace(this.f_35974_.get(i), stack)) return i;
        }
        return -1;
    }

    private boolean hasRemainingSpace(ItemStack there, ItemStack stack)
    {
        return !there.m_41619_() && ItemStack.m_150942_(there, stack) && there.m_41753_() && there.m_41613_() < there.m_41741_()
                && there.m_41613_() < m_6893_();
    }

    /** Adds the stack to matching stacks then free slots; what fits is taken from the stack. True when all of it went in. */
    public boolean m_36054_(ItemStack stack)
    {
        return m_36040_(-1, stack);
    }

    public boolean add(ItemStack stack)
    {
        return m_36054_(stack);
    }

    public boolean m_36040_(int slot, ItemStack stack)
    {
        if (stack.m_41619_()) return false;
        if (stack.m_41768_())
        {
            // A damaged stack with no free slot is refused here even in creative mode, where
            // vanilla clears it and reports success; vanilla also sets a pop animation time on the
            // filled slot, which this stub never does.
            if (slot == -1) slot = m_36050_();
            if (slot < 0) return false;
            ItemStack copy = stack.m_41777_();
            this.f_35974_.set(slot, copy);
            stack.m_41764_(0);
            m_6596_();
            return true;
        }
        int before;
        do
        {
            before = stack.m_41613_();
            if (slot == -1) stack.m_41764_(addResource(stack));
            else stack.m_41764_(addResource(slot, stack));
        }
        while (!stack.m_41619_() && stack.m_41613_() < before);
        if (stack.m_41613_() == before && this.f_35978_ != null && this.f_35978_.m_150110_().f_35937_)
        {
            stack.m_41764_(0);
            return true;
        }
        m_6596_();
        return stack.m_41613_() < before;
    }

    private int addResource(ItemStack stack)
    {
        int slot = slotWithRemainingSpace(stack);
        if (slot == -1) slot = m_36050_();
        return slot == -1 ? stack.m_41613_() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack)
    {
        int count = stack.m_41613_();
        ItemStack there = m_8020_(slot);
        if (there.m_41619_())
        {
            there = stack.m_41777_();
            there.m_41764_(0);
            m_6836_(slot, there);
        }
        int room = Math.min(there.m_41741_(), m_6893_()) - there.m_41613_();
        int moved = Math.min(count, room);
        if (moved == 0) return count;
        there.m_41769_(moved);
        return count - moved;
    }

    /** Puts the stack in, dropping what does not fit. */
    public void m_150079_(ItemStack stack)
    {
        m_36054_(stack);
        // Vanilla fills slot by slot and, for a server player, sends each changed slot to the
        // client; this stub sends nothing.
        if (!stack.m_41619_() && this.f_35978_ != null) this.f_35978_.m_36176_(stack, false);
    }

    public void m_36071_()
    {
        for (List<ItemStack> list : this.compartments)
        {
            for (int i = 0; i < list.size(); i++)
            {
                ItemStack stack = list.get(i);
                if (!stack.m_41619_())
                {
                    this.f_35978_.m_7197_(stack, true, false);
                    list.set(i, ItemStack.f_41583_);
                }
            }
        }
    }

    @Override
    public int m_6643_()
    {
        return this.f_35974_.size() + this.f_35975_.size() + this.f_35976_.size();
    }

    @Override
    public boolean m_7983_()
    {
        for (List<ItemStack> list : this.compartments)
        {
            for (ItemStack stack : list)
            {
                if (!stack.m_41619_()) return false;
            }
        }
        return true;
    }

    private NonNullList<ItemStack> listFor(int[] slot)
    {
        for (NonNullList<ItemStack> list : this.compartments)
        {
            if (slot[0] < list.size()) return list;
            slot[0] -= list.size();
        }
        return null;
    }

    @Override
    public ItemStack m_8020_(int slot)
    {
        int[] s = {slot};
        NonNullList<ItemStack> list = listFor(s);
        return list == null ? ItemStack.f_41583_ : list.get(s[0]);
    }

    @Override
    public ItemStack m_7407_(int slot, int count)
    {
        int[] s = {slot};
        NonNullList<ItemStack> list = listFor(s);
        if (list == null || list.get(s[0]).m_41619_()) return ItemStack.f_41583_;
        ItemStack taken = list.get(s[0]).m_41620_(count);
        if (list.get(s[0]).m_41619_()) list.set(s[0], ItemStack.f_41583_);
        m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot)
    {
        int[] s = {slot};
        NonNullList<ItemStack> list = listFor(s);
        if (list == null) return ItemStack.f_41583_;
        ItemStack stack = list.get(s[0]);
        list.set(s[0], ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack)
    {
        int[] s = {slot};
        NonNullList<ItemStack> list = listFor(s);
        if (list != null) list.set(s[0], stack);
    }

    @Override
    public void m_6596_()
    {
        this.timesChanged++;
    }

    @Override
    public boolean m_6542_(Player player)
    {
        return this.f_35978_.m_6084_() && player.m_20280_(this.f_35978_) <= 64.0;
    }

    @Override
    public void m_6211_()
    {
        for (List<ItemStack> list : this.compartments) list.clear();
    }

    public ListTag m_36026_(ListTag list)
    {
        for (int i = 0; i < this.f_35974_.size(); i++)
        {
            if (!this.f_35974_.get(i).m_41619_())
            {
                CompoundTag t = new CompoundTag();
                t.m_128344_("Slot", (byte) i);
                this.f_35974_.get(i).m_41739_(t);
                list.add(t);
            }
        }
        for (int i = 0; i < this.f_35975_.size(); i++)
        {
            if (!this.f_35975_.get(i).m_41619_())
            {
                CompoundTag t = new CompoundTag();
                t.m_128344_("Slot", (byte) (i + 100));
                this.f_35975_.get(i).m_41739_(t);
                list.add(t);
            }
        }
        for (int i = 0; i < this.f_35976_.size(); i++)
        {
            if (!this.f_35976_.get(i).m_41619_())
            {
                CompoundTag t = new CompoundTag();
                t.m_128344_("Slot", (byte) (i + 150));
                this.f_35976_.get(i).m_41739_(t);
                list.add(t);
            }
        }
        return list;
    }

    public void m_36035_(ListTag list)
    {
        m_6211_();
        for (int i = 0; i < list.size(); i++)
        {
            CompoundTag t = list.m_128728_(i);
            int slot = t.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(t);
            if (stack.m_41619_()) continue;
            if (slot < this.f_35974_.size()) this.f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < this.f_35975_.size() + 100) this.f_35975_.set(slot - 100, stack);
            else if (slot >= 150 && slot < this.f_35976_.size() + 150) this.f_35976_.set(slot - 150, stack);
        }
    }

    /** Copies another inventory's contents (used when a player is cloned on respawn). */
    public void m_36006_(Inventory other)
    {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, other.m_8020_(i));
        this.f_35977_ = other.f_35977_;
    }
}
