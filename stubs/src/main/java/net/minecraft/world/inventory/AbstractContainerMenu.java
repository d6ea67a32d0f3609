// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu, written from chaosmod's calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * A menu with slots and data slots. Overridable pairs: the host calls the SRG name (m_6875_, m_38946_,
 * m_6366_, m_7648_, m_6877_, m_150399_); the SRG base body calls the Mojang name, whose base body does the
 * work, so overrides under either name are honoured.
 *
 * Host side sync (stand-in for the container packets of the integrated game): a server menu opened through
 * NetworkHooks is linked to its client menu with {@link #hostLinkRemote}; broadcastChanges then copies
 * changed slot stacks and changed data slot values (truncated to 16 bits, as the real packet does) to it.
 */
public abstract class AbstractContainerMenu
{
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final NonNullList<Slot> slots = f_38839_;
    /** containerId */
    public final int f_38840_;
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private ItemStack lastCarried = ItemStack.f_41583_;
    private AbstractContainerMenu remote;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId)
    {
        this.menuType = menuType;
        this.f_38840_ = containerId;
        this.containerId = containerId;
    }

    /** getType */
    public MenuType<?> m_6772_()
    {
        if (menuType == null)
        {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    /** checkContainerSize */
    protected static void m_38869_(Container container, int minSize)
    {
        int size = container.m_6643_();
        if (size < minSize)
        {
            throw new IllegalArgumentException("Container size " + size + " is smaller than expected " + minSize);
        }
    }

    /** checkContainerDataCount */
    protected static void m_38886_(ContainerData data, int minCount)
    {
        int count = data.m_6499_();
        if (count < minCount)
        {
            throw new IllegalArgumentException("Container data count " + count + " is smaller than expected " + minCount);
        }
    }

    /** stillValid(access, player, block): the block is still there and the player within 8 blocks of it */
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block)
    {
        return access.m_39299_((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D, true);
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) { return m_38889_(access, player, block); }

    /** addSlot */
    protected Slot m_38897_(Slot slot)
    {
        slot.f_40219_ = f_38839_.size();
        slot.index = slot.f_40219_;
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    protected Slot addSlot(Slot slot) { return m_38897_(slot); }

    /** addDataSlot */
    protected DataSlot m_38895_(DataSlot dataSlot)
    {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) { return m_38895_(dataSlot); }

    /** addDataSlots */
    protected void m_38884_(ContainerData data)
    {
        for (int i = 0; i < data.m_6499_(); i++)
        {
            m_38895_(DataSlot.m_39403_(data, i));
        }
    }

    protected void addDataSlots(ContainerData data) { m_38884_(data); }

    /** getSlot */
    public Slot m_38853_(int index)
    {
        return f_38839_.get(index);
    }

    /** setData: what the client menu receives for a data slot */
    public void m_7511_(int id, int value)
    {
        dataSlots.get(id).m_6422_(value);
    }

    /** setItem(slot, stateId, stack): what the client menu receives for a slot */
    public void m_182406_(int slotId, int stateId, ItemStack stack)
    {
        m_38853_(slotId).m_5852_(stack);
        this.stateId = stateId;
    }

    /** getCarried */
    public ItemStack m_142621_()
    {
        return carried;
    }

    /** setCarried */
    public void m_142503_(ItemStack stack)
    {
        carried = stack;
    }

    /** stillValid; the host calls this name. */
    public boolean m_6875_(Player player)
    {
        return stillValid(player);
    }

    /**
     * This defaults to true here, whereas in Minecraft the method is abstract, so each menu must
     * supply it.
     */
    public boolean stillValid(Player player)
    {
        return true;
    }

    /** quickMoveStack; the host calls this name. */
    public ItemStack m_7648_(Player player, int index)
    {
        return quickMoveStack(player, index);
    }

    /**
     * This returns empty here, whereas in Minecraft the method is abstract.
     */
    public ItemStack quickMoveStack(Player player, int index)
    {
        return ItemStack.f_41583_;
    }

    /** clickMenuButton; the host calls this name. */
    public boolean m_6366_(Player player, int id)
    {
        return clickMenuButton(player, id);
    }

    public boolean clickMenuButton(Player player, int id)
    {
        return false;
    }

    /** removed; the host calls this name. */
    public void m_6877_(Player player)
    {
        removed(player);
    }

    public void removed(Player player)
    {
        if (!carried.m_41619_())
        {
            if (player.m_6084_() && !player.m_9236_().f_46443_)
            {
                player.m_150109_().m_150079_(carried);
            }
            else
            {
                player.m_36176_(carried, false);
            }
            carried = ItemStack.f_41583_;
        }
    }

    /** clearContainer: gives the container's items back to the player */
    protected void m_150411_(Player player, Container container)
    {
        for (int i = 0; i < container.m_6643_(); i++)
        {
            ItemStack stack = container.m_8016_(i);
            if (!stack.m_41619_())
            {
                if (player.m_6084_())
                {
                    player.m_150109_().m_150079_(stack);
                }
                else
                {
                    player.m_36176_(stack, false);
                }
            }
        }
    }

    /** slotsChanged */
    public void m_6199_(Container container)
    {
        m_38946_();
    }

    /** canTakeItemForPickAll */
    public boolean m_5882_(ItemStack stack, Slot slot)
    {
        return true;
    }

    /** broadcastChanges; the host calls this name (server side, each tick for the open menu). */
    public void m_38946_()
    {
        broadcastChanges();
    }

    public void broadcastChanges()
    {
        for (int i = 0; i < f_38839_.size(); i++)
        {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(lastSlots.get(i), now))
            {
                ItemStack copy = now.m_41777_();
                lastSlots.set(i, copy);
                if (remote != null && i < remote.f_38839_.size())
                {
                    remote.m_182406_(i, stateId, copy.m_41777_());
                }
            }
        }
        if (!ItemStack.m_41728_(lastCarried, carried))
        {
            lastCarried = carried.m_41777_();
            if (remote != null)
            {
                remote.m_142503_(carried.m_41777_());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++)
        {
            DataSlot dataSlot = dataSlots.get(i);
            if (dataSlot.m_39409_() && remote != null && i < remote.dataSlots.size())
            {
                remote.m_7511_(i, (short) dataSlot.m_6501_());
            }
        }
    }

    /** sendAllDataToRemote: pushes every slot and data value to the linked client menu */
    public void m_150429_()
    {
        for (int i = 0; i < f_38839_.size(); i++)
        {
            ItemStack copy = f_38839_.get(i).m_7993_().m_41777_();
            lastSlots.set(i, copy);
            if (remote != null && i < remote.f_38839_.size())
            {
                remote.m_182406_(i, stateId, copy.m_41777_());
            }
        }
        lastCarried = carried.m_41777_();
        if (remote != null)
        {
            remote.m_142503_(carried.m_41777_());
        }
        for (int i = 0; i < dataSlots.size(); i++)
        {
            DataSlot dataSlot = dataSlots.get(i);
            dataSlot.m_39409_();
            if (remote != null && i < remote.dataSlots.size())
            {
                remote.m_7511_(i, (short) dataSlot.m_6501_());
            }
        }
    }

    /** Host-internal: links this (server) menu to the client menu built from the open packet and syncs it. */
    public void hostLinkRemote(AbstractContainerMenu clientMenu)
    {
        this.remote = clientMenu;
        m_150429_();
    }

    /** Host-internal: the linked client menu, or null. */
    public AbstractContainerMenu hostRemote()
    {
        return remote;
    }

    /** Host-internal: number of data slots (for tests reading the sync). */
    public int hostDataSlotCount()
    {
        return dataSlots.size();
    }

    /** Host-internal: the value of one data slot. */
    public int hostDataSlot(int index)
    {
        return dataSlots.get(index).m_6501_();
    }

    /** moveItemStackTo: merges into existing stacks first, then empty slots, in the given direction */
    protected boolean m_38903_(ItemStack stack, int startIndex, int endIndex, boolean reverse)
    {
        boolean moved = false;
        int i = reverse ? endIndex - 1 : startIndex;
        if (stack.m_41753_())
        {
            while (!stack.m_41619_() && (reverse ? i >= startIndex : i < endIndex))
            {
                Slot slot = f_38839_.get(i);
                ItemStack here = slot.m_7993_();
                if (!here.m_41619_() && ItemStack.m_150942_(stack, here))
                {
                    int total = here.m_41613_() + stack.m_41613_();
                    int max = slot.m_5866_(here);
                    if (total <= max)
                    {
                        stack.m_41764_(0);
                        here.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    }
                    else if (here.m_41613_() < max)
                    {
                        stack.m_41774_(max - here.m_41613_());
                        here.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_())
        {
            i = reverse ? endIndex - 1 : startIndex;
            while (reverse ? i >= startIndex : i < endIndex)
            {
                Slot slot = f_38839_.get(i);
                ItemStack here = slot.m_7993_();
                if (here.m_41619_() && slot.m_5857_(stack))
                {
                    int max = slot.m_5866_(stack);
                    slot.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), max)));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverse) { return m_38903_(stack, startIndex, endIndex, reverse); }

    /** clicked; the host calls this name. */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player)
    {
        clicked(slotId, button, clickType, player);
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player)
    {
        doClick(slotId, button, clickType, player);
    }

    /** The carried item may act on the slot's item, or the slot's item on the carried one (bundle-like items). */
    private boolean tryItemClickBehaviourOverride(Player player, ClickAction action, Slot slot, ItemStack inSlot, ItemStack carriedStack)
    {
        if (!carriedStack.m_41619_() && carriedStack.m_41720_().m_142207_(carriedStack, slot, action, player))
        {
            return true;
        }
        SlotAccess carriedAccess = new SlotAccess()
        {
            @Override
            public ItemStack m_142196_()
            {
                return m_142621_();
            }

            @Override
            public boolean m_142104_(ItemStack stack)
            {
                m_142503_(stack);
                return true;
            }
        };
        return !inSlot.m_41619_() && inSlot.m_41720_().m_142305_(inSlot, carriedStack, slot, action, player, carriedAccess);
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player)
    {
        Inventory inventory = player.m_150109_();
        switch (clickType)
        {
            case PICKUP -> {
                if (button != 0 && button != 1)
                {
                    return;
                }
                if (slotId == -999)
                {
                    if (!carried.m_41619_())
                    {
                        if (button == 0)
                        {
                            player.m_36176_(carried, true);
                            carried = ItemStack.f_41583_;
                        }
                        else
                        {
                            player.m_36176_(carried.m_41620_(1), true);
                        }
                    }
                    return;
                }
                if (slotId < 0 || slotId >= f_38839_.size())
                {
                    return;
                }
                Slot slot = f_38839_.get(slotId);
                ItemStack inSlot = slot.m_7993_();
                ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
                if (tryItemClickBehaviourOverride(player, action, slot, inSlot, carried))
                {
                    slot.m_6654_();
                    return;
                }
                if (inSlot.m_41619_())
                {
                    if (!carried.m_41619_() && slot.m_5857_(carried))
                    {
                        int amount = button == 0 ? carried.m_41613_() : 1;
                        carried = slot.m_150656_(carried, amount);
                    }
                }
                else if (slot.m_8010_(player))
                {
                    if (carried.m_41619_())
                    {
                        int amount = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                        carried = slot.m_150647_(amount, Integer.MAX_VALUE, player);
                    }
                    else if (slot.m_5857_(carried))
                    {
                        if (ItemStack.m_150942_(inSlot, carried))
                        {
                            int amount = button == 0 ? carried.m_41613_() : 1;
                            carried = slot.m_150656_(carried, amount);
                        }
                        else if (carried.m_41613_() <= slot.m_5866_(carried))
                        {
                            ItemStack old = inSlot;
                            slot.m_269060_(carried);
                            slot.m_142406_(player, old);
                            carried = old;
                        }
                    }
                    else if (ItemStack.m_150942_(inSlot, carried))
                    {
                        int room = carried.m_41741_() - carried.m_41613_();
                        ItemStack taken = slot.m_150647_(inSlot.m_41613_(), room, player);
                        carried.m_41769_(taken.m_41613_());
                    }
                }
                slot.m_6654_();
            }
            case QUICK_MOVE -> {
                if (slotId < 0 || slotId >= f_38839_.size())
                {
                    return;
                }
                Slot slot = f_38839_.get(slotId);
                if (!slot.m_8010_(player))
                {
                    return;
                }
                ItemStack moved = m_7648_(player, slotId);
                // The repeat is capped at 256 calls, whereas Minecraft loops until the result is
                // empty or no longer matches the slot's item.
                int guard = 0;
                while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved) && guard++ < 256)
                {
                    moved = m_7648_(player, slotId);
                }
            }
            case SWAP -> {
                if (slotId < 0 || slotId >= f_38839_.size() || !((button >= 0 && button < 9) || button == 40))
                {
                    return;
                }
                Slot slot = f_38839_.get(slotId);
                ItemStack fromInventory = inventory.m_8020_(button);
                ItemStack inSlot = slot.m_7993_();
                if (fromInventory.m_41619_() && inSlot.m_41619_())
                {
                    return;
                }
                if (fromInventory.m_41619_())
                {
                    if (slot.m_8010_(player))
                    {
                        inventory.m_6836_(button, inSlot);
                        slot.m_5852_(ItemStack.f_41583_);
                        slot.m_142406_(player, inSlot);
                    }
                }
                else if (inSlot.m_41619_())
                {
                    if (slot.m_5857_(fromInventory))
                    {
                        int max = slot.m_5866_(fromInventory);
                        if (fromInventory.m_41613_() > max)
                        {
                            slot.m_269060_(fromInventory.m_41620_(max));
                        }
                        else
                        {
                            inventory.m_6836_(button, ItemStack.f_41583_);
                            slot.m_269060_(fromInventory);
                        }
                    }
                }
                else if (slot.m_8010_(player) && slot.m_5857_(fromInventory) && fromInventory.m_41613_() <= slot.m_5866_(fromInventory))
                {
                    slot.m_269060_(fromInventory);
                    inventory.m_6836_(button, inSlot);
                    slot.m_142406_(player, inSlot);
                }
            }
            case CLONE -> {
                if (slotId < 0 || slotId >= f_38839_.size())
                {
                    return;
                }
                Slot slot = f_38839_.get(slotId);
                if (player.m_150110_().f_35937_ && carried.m_41619_() && slot.m_6657_())
                {
                    ItemStack copy = slot.m_7993_().m_41777_();
                    copy.m_41764_(copy.m_41741_());
                    carried = copy;
                }
            }
            case THROW -> {
                if (slotId < 0 || slotId >= f_38839_.size() || !carried.m_41619_())
                {
                    return;
                }
                Slot slot = f_38839_.get(slotId);
                int amount = button == 0 ? 1 : slot.m_7993_().m_41613_();
                ItemStack thrown = slot.m_150647_(amount, Integer.MAX_VALUE, player);
                if (!thrown.m_41619_())
                {
                    player.m_36176_(thrown, true);
                }
            }
            case PICKUP_ALL -> {
                if (slotId < 0 || carried.m_41619_())
                {
                    return;
                }
                for (int pass = 0; pass < 2; pass++)
                {
                    for (int i = 0; i < f_38839_.size() && carried.m_41613_() < carried.m_41741_(); i++)
                    {
                        Slot slot = f_38839_.get(i);
                        ItemStack here = slot.m_7993_();
                        if (slot.m_6657_() && ItemStack.m_150942_(here, carried) && slot.m_8010_(player) && m_5882_(carried, slot)
                                && (pass != 0 || here.m_41613_() != here.m_41741_()))
                        {
                            ItemStack taken = slot.m_150647_(here.m_41613_(), carried.m_41741_() - carried.m_41613_(), player);
                            carried.m_41769_(taken.m_41613_());
                        }
                    }
                }
            }
            case QUICK_CRAFT -> {
                // Dragging across slots is not modelled by the stand-in; the click is consumed.
            }
        }
    }
}
