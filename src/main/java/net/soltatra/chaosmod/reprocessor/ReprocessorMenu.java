/*
 * Menu for the reprocessor terminal. It holds only the player's inventory slots and shows machine
 * state as a CompoundTag. On the server, broadcasts push a changed snapshot to the viewer at most
 * every 5 ticks, and buttons 0 and 1 start or stop the machine. The client constructor reads two
 * positions from the buffer: the machine first, then the terminal.
 */
package net.soltatra.chaosmod.reprocessor;

import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class ReprocessorMenu extends AbstractContainerMenu {
  public final ReprocessorMachineEntity machine;
  public final BlockPos terminal;
  public CompoundTag state = new CompoundTag();
  private final Player viewer;
  /**
   * Starting 100 ticks back means the first broadcast sends at once.
   */
  private long lastSync = -100L;
  private CompoundTag previous;

  /**
   * The reads happen in argument order, so the machine position must be written before the
   * terminal position.
   */
  public ReprocessorMenu(int id, Inventory inv, FriendlyByteBuf buf) {
    this(
        id,
        inv,
        inv.f_35978_.m_9236_().m_7702_(buf.m_130135_())
            instanceof ReprocessorMachineEntity machine
                ? machine
                : null,
        buf.m_130135_());
  }

  public ReprocessorMenu(
      int id,
      Inventory inv,
      ReprocessorMachineEntity machine,
      BlockPos terminal) {
    super(ReprocessorContent.MENU.get(), id);
    this.machine = machine;
    this.terminal = terminal.m_7949_();
    viewer = inv.f_35978_;
    // Player inventory slots 9 to 35 in three rows, followed by hotbar slots 0 to 8.
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 9; col++) {
        m_38897_(new Slot(
            inv,
            col + row * 9 + 9,
            99 + col * 18,
            249 + row * 18));
      }
    }
    for (int col = 0; col < 9; col++) {
      m_38897_(new Slot(inv, col, 99 + col * 18, 307));
    }
    // The client starts from its copy of view; the server takes a fresh snapshot.
    state = machine == null
        ? new CompoundTag()
        : inv.f_35978_.m_9236_().f_46443_
            ? machine.view.m_6426_()
            : machine.snapshot();
  }

  /**
   * Requires the same level, a loaded and unchanged machine, a terminal block at terminal, and a
   * distance of at most 8 blocks (squared distance 64). The owner check runs only on the server,
   * because the registry is filled only there.
   */
  public boolean m_6875_(Player player) {
    return machine != null
        && !machine.m_58901_()
        && player.m_9236_() == machine.m_58904_()
        && player.m_9236_().m_46805_(machine.m_58899_())
        && player.m_9236_().m_7702_(machine.m_58899_()) == machine
        && player.m_20238_(terminal.m_252807_()) <= 64.0
        && player.m_9236_().m_8055_(terminal).m_60713_(
            ReprocessorContent.block(ReprocessorPart.TERMINAL))
        && (player.m_9236_().f_46443_
            || ReprocessorMachineEntity.owner(
                player.m_9236_(),
                terminal) == machine);
  }

  public void m_38946_() {
    super.m_38946_();
    // Send a snapshot at most every 5 ticks, and only when it changed.
    if (!(viewer instanceof ServerPlayer player)
        || !m_6875_(player)
        || player.m_9236_().m_46467_() - lastSync < 5L) {
      return;
    }
    lastSync = player.m_9236_().m_46467_();
    CompoundTag next = machine.snapshot();
    if (!next.equals(previous)) {
      previous = next.m_6426_();
      ModMessages.sendToPlayer(
          new ReprocessorStatePacket(
              f_38840_,
              next),
          player);
    }
  }

  /**
   * Only buttons 0 and 1 count, and only on the server for a player who may still use the menu and
   * may change both positions.
   */
  public boolean m_6366_(Player player, int button) {
    if (button < 0
        || button > 1
        || player.m_9236_().f_46443_
        || !m_6875_(player)
        || player.m_5833_()
        || !player.m_36326_()
        || !player.m_9236_().m_7966_(player, terminal)
        || !player.m_9236_().m_7966_(player, machine.m_58899_())) {
      return false;
    }
    boolean result = machine.action(button);
    // Resetting lastSync and previous forces the new state to be sent at once.
    lastSync = -100L;
    previous = null;
    m_38946_();
    return result;
  }

  /**
   * Shift-clicking moves nothing.
   */
  public ItemStack m_7648_(Player player, int index) {
    return ItemStack.f_41583_;
  }

}
