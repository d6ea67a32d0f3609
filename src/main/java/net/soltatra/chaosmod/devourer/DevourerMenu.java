/*
 * Provides the container menu behind the Reality Devourer screen. It holds only the player's 36
 * inventory slots, plus a CompoundTag view of the machine's state. The client builds it from a
 * buffer holding the terminal position and copies the machine's clientView, while the server takes
 * a snapshot. On the server, broadcast pushes a DevourerStatePacket at most once every 4 game
 * ticks, and only when the snapshot changed. Button clicks run machine.handleAction and then force
 * an immediate resend.
 */
package net.soltatra.chaosmod.devourer;

import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class DevourerMenu extends AbstractContainerMenu {
    public static final int PLAYER_INV_X = 90;
    public static final int PLAYER_INV_Y = 154;
    public static final int HOTBAR_Y = 212;

    public final DevourerMachineEntity machine;
    public final BlockPos terminalPos;
    private final Player viewer;
    public CompoundTag state = new CompoundTag();
    private CompoundTag previous;
    private long lastSync = -100L;

    public DevourerMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        // The position read here is the one NetworkHooks.openScreen wrote in DevourerBlock, the
        // terminal's position even when the screen was opened from an intake.
        this(id, inventory, resolveEntity(inventory, buf.m_130135_()));
    }

    private static DevourerMachineEntity resolveEntity(Inventory inventory, BlockPos pos) {
        if (inventory.f_35978_.m_9236_().m_7702_(pos) instanceof DevourerMachineEntity machine) {
            return machine;
        }
        // A missing or wrong block entity makes menu construction fail instead of producing a menu
        // with no machine.
        throw new IllegalStateException("Missing DevourerMachineEntity at " + pos);
    }

    public DevourerMenu(int id, Inventory inventory, DevourerMachineEntity machine) {
        this(id, inventory, machine, machine.m_58899_());
    }

    public DevourerMenu(int id, Inventory inventory, DevourerMachineEntity machine, BlockPos terminalPos) {
        super(DevourerContent.MENU.get(), id);
        this.machine = machine;
        this.terminalPos = terminalPos.m_7949_();
        this.viewer = inventory.f_35978_;
        // There are three main rows of nine slots with inventory indices 9 to 35, each 18 pixels
        // apart; for example, row 2, column 8 is index 35 at x 234, y 190, and the hotbar indices
        // 0 to 8 sit in one row at y 212.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, 9 + row * 9 + col, PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, PLAYER_INV_X + col * 18, HOTBAR_Y));
        }
        // The client starts from a copy of the machine's client-side view, and the server starts
        // from a fresh snapshot.
        state = inventory.f_35978_.m_9236_().f_46443_ ? machine.clientView.m_6426_() : machine.snapshot();
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // The menu closes if the machine entity was removed or the player is in another level.
        if (machine == null || machine.m_58901_() || player.m_9236_() != machine.m_58904_()) {
            return false;
        }
        // Compared as a squared distance to the terminal's center, so 256 means a 16-block reach.
        return player.m_20238_(terminalPos.m_252807_()) <= 256.0;
    }

    @Override
    public void m_38946_() {
        super.m_38946_();
        if (!(viewer instanceof ServerPlayer player) || !m_6875_(player)) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        // lastSync starts at -100, so the first broadcast always passes this 4-tick throttle.
        if (now - lastSync < 4L) {
            return;
        }
        lastSync = now;
        CompoundTag snapshot = machine.snapshot();
        // A copy of the sent snapshot is kept, and the next snapshot is compared against it so
        // unchanged state is not resent.
        if (!snapshot.equals(previous)) {
            previous = snapshot.m_6426_();
            ModMessages.sendToPlayer(new DevourerStatePacket(f_38840_, snapshot), player);
        }
    }

    @Override
    public boolean m_6366_(@NotNull Player player, int action) {
        if (player.m_9236_().f_46443_ || !m_6875_(player) || player.m_5833_()) {
            return false;
        }
        boolean ok = machine.handleAction(action);
        // Clearing the throttle and the last sent snapshot makes the following broadcast send the
        // state right away, even within 4 ticks or when it is unchanged.
        lastSync = -100L;
        previous = null;
        m_38946_();
        return ok;
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        // Shift-click transfer is disabled; it always returns the empty stack, so nothing moves.
        return ItemStack.f_41583_;
    }
}
