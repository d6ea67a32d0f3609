/*
 * Container menu for a viewer block that either checks the player's nearness to the block or runs
 * in remote mode, and pushes the block entity's state to the viewing player. Every constructor
 * funnels into one private constructor, which records the position, entity and remote flag and
 * takes a server-side snapshot into state. While the menu is open, the validity check gates both
 * access and the periodic send in the broadcast override, which is rate-limited through last.
 */
package net.soltatra.chaosmod.viewer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class ViewerMenu extends AbstractContainerMenu {
    public final BlockPos viewerPos;
    public final ViewerEntity entity;
    public final boolean remote;
    public CompoundTag state = new CompoundTag(); public boolean preview;
    private final Player player;
    /**
     * Game time of the last send; starting at -100 lets the first broadcast send at once.
     */
    private long last = -100;
    public ViewerMenu(int id, Inventory inv, FriendlyByteBuf data) {
        // The remote flag is optional in the buffer: if no bytes remain after the position, it is
        // false.
        this(id, inv, data.m_130135_(), data.readableBytes() > 0 && data.readBoolean());
    }
    private ViewerMenu(int id, Inventory inv, BlockPos pos, boolean remote) {
        // The entity is taken only if the level's m_46805_ check passes at pos and the block
        // entity there is a ViewerEntity; otherwise it is null, which makes the server-side
        // validity checks fail.
        this(id, inv, inv.f_35978_.m_9236_().m_46805_(pos) && inv.f_35978_.m_9236_().m_7702_(pos) instanceof ViewerEntity e ? e : null, pos, remote);
    }
    public ViewerMenu(int id, Inventory inv, ViewerEntity be) { this(id, inv, be, false); }
    public ViewerMenu(int id, Inventory inv, ViewerEntity be, boolean remote) { this(id, inv, be, be.m_58899_(), remote); }
    private ViewerMenu(int id, Inventory inv, ViewerEntity be, BlockPos pos, boolean remote) {
        super(ViewerContent.MENU.get(), id);
        viewerPos = pos.m_7949_(); entity = be; this.remote = remote; player = inv.f_35978_;
        // The snapshot is taken only on the server; on the client, state stays an empty tag.
        if (be != null && !inv.f_35978_.m_9236_().f_46443_) state = be.snapshot(inv.f_35978_);
    }
    @Override
    public boolean m_6875_(Player player) {
        // Remote menus skip the distance and block checks: the client always passes, while the
        // server needs a live entity that this player may control.
        if (remote) return player.m_9236_().f_46443_ || entity != null && player instanceof ServerPlayer sp && (entity.live() && entity.canControlActive(sp));
        // Local menus need a squared distance of at most 64 from the block centre, which is 8
        // blocks, and the viewer block still at that position; on the server they also need the
        // same non-removed entity in the player's level.
        return player.m_20238_(viewerPos.m_252807_()) <= 64D && player.m_9236_().m_46805_(viewerPos) && player.m_9236_().m_8055_(viewerPos).m_60713_(ViewerContent.BLOCK.get()) && (player.m_9236_().f_46443_ || entity != null && !entity.m_58901_() && player.m_9236_() == entity.m_58904_() && player.m_9236_().m_7702_(viewerPos) == entity);
    }
    /**
     * Returns the empty stack, so shift-clicking moves nothing.
     */
    public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
    @Override
    public void m_38946_() { super.m_38946_(); if (player instanceof ServerPlayer sp && entity != null && m_6875_(player) && sp.m_9236_().m_46467_() - last >= 5) { last = sp.m_9236_().m_46467_(); entity.send(sp); } }
    @Override
    public void m_6877_(Player player) { preview = false; super.m_6877_(player); }
}
