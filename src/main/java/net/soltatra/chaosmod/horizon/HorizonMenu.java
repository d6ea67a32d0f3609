/*
 * Container for the forge that lays out 22 machine slots from the machine's item handler, then 36
 * player slots, and holds a state tag the client screen reads. On the server, change broadcasts
 * are throttled to one per 5 game ticks and send a HorizonStatePacket only when the machine
 * snapshot changed. Button clicks run a machine action and add short-lived feedback to that
 * snapshot.
 */
package net.soltatra.chaosmod.horizon;

import net.soltatra.chaosmod.item.ModItems;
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
import net.minecraftforge.items.SlotItemHandler;

public final class HorizonMenu extends AbstractContainerMenu {
	/**
	 * Menu indices below this are machine slots (0-8 inputs, 9-17 outputs, 18-20, 21 singularity);
	 * 22-57 are the player's.
	 */
	public static final int MACHINE_SLOTS = 22;
	public final HorizonMachineEntity machine;
	public final BlockPos terminal;
	public CompoundTag state = new CompoundTag();
	private final Player viewer;
	private CompoundTag previous;
	/**
	 * -100 lets the first broadcast pass the 5-tick throttle.
	 */
	private long lastSync = -100L;
	private long feedbackUntil;
	private String feedback = "";

	/**
	 * Reads the machine position, then the terminal position, in that order from the buffer.
	 */
	public HorizonMenu(int id, Inventory inventory, FriendlyByteBuf buffer) { this(id, inventory, (HorizonMachineEntity) inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_()), buffer.m_130135_()); }

	public HorizonMenu(int id, Inventory inventory, HorizonMachineEntity machine, BlockPos terminal) {
		super((MenuType<?>) HorizonContent.MENU.get(), id);
		this.machine = machine;
		this.terminal = terminal.m_7949_();
		this.viewer = inventory.f_35978_;

		for (int slot = 0; slot < 9; slot++) m_38897_(new SlotItemHandler(machine.items, slot, 16 + slot % 3 * 18, 193 + slot / 3 * 18));
		for (int slot = 9; slot < 18; slot++) m_38897_(new SlotItemHandler(machine.items, slot, 320 + (slot - 9) % 3 * 18, 193 + (slot - 9) / 3 * 18) {
			@Override
			public boolean m_5857_(ItemStack stack) {
				return false;
			}
		});
		for (int slot = 18; slot < 21; slot++) m_38897_(new SlotItemHandler(machine.items, slot, 152 + (slot - 18) * 22, 235));

		// Slot 21 takes only a black hole with positive mass, and only while the machine allows
		// singularity removal; taking it out needs the same permission.
		m_38897_(new SlotItemHandler(machine.items, 21, 187, 199) {
			@Override
			public boolean m_5857_(ItemStack stack) {
				return machine.canRemoveSingularity() && stack.m_150930_(ModItems.BLACKHOLE.get()) && HorizonMachineEntity.mass(stack) > 0L;
			}

			@Override
			public boolean m_8010_(Player player) {
				return machine.canRemoveSingularity();
			}
		});

		for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, 9 + row * 9 + col, 114 + col * 18, 271 + row * 18));
		for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 114 + col * 18, 329));
		state = inventory.f_35978_.m_9236_().f_46443_ ? machine.view.m_6426_() : machine.snapshot();
	}

	@Override public boolean m_6875_(Player player) {
		// Rejects a removed or replaced machine, another level, or a player more than 8 blocks
		// from the terminal centre (64 is a squared distance).
		if (machine.m_58901_() || player.m_9236_() != machine.m_58904_() || player.m_9236_().m_7702_(machine.m_58899_()) != machine || player.m_20238_(terminal.m_252807_()) > 64D) return false;
		return terminal.equals(machine.m_58899_()) || player.m_9236_().m_8055_(terminal).m_60734_() == HorizonContent.block(HorizonPart.TERMINAL);
	}

	@Override public void m_38946_() {
		super.m_38946_();
		// Example: a sync at tick 100 blocks further sends until tick 105.
		if (!(viewer instanceof ServerPlayer player) || !m_6875_(player) || player.m_9236_().m_46467_() - lastSync < 5L) return;
		lastSync = player.m_9236_().m_46467_();
		CompoundTag snapshot = machine.snapshot();
		// Feedback is part of the compared snapshot, so its expiry also triggers a send.
		if (lastSync < feedbackUntil) snapshot.m_128359_("Feedback", feedback);
		if (!snapshot.equals(previous)) {
			previous = snapshot.m_6426_();
			ModMessages.sendToPlayer(new HorizonStatePacket(f_38840_, snapshot), player);
		}
	}

	@Override public boolean m_6366_(Player player, int id) {
		if (id < 0 || id > 8 || player.m_9236_().f_46443_ || !m_6875_(player) || player.m_5833_() || !player.m_36326_() || !player.m_9236_().m_7966_(player, terminal) || !player.m_9236_().m_7966_(player, machine.m_58899_())) return false;
		boolean result = machine.action(id);
		feedback = result ? "success" : "rejected";
		feedbackUntil = player.m_9236_().m_46467_() + 60L;
		// Clearing both makes the following broadcast send at once with the new feedback.
		lastSync = -100L;
		previous = null;
		m_38946_();
		return result;
	}

	@Override public ItemStack m_7648_(Player player, int index) {
		if (!m_6875_(player) || index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
		Slot slot = f_38839_.get(index);
		if (!slot.m_6657_() || !slot.m_8010_(player)) return ItemStack.f_41583_;
		ItemStack stack = slot.m_7993_();
		ItemStack original = stack.m_41777_();
		boolean moved;
		// Machine slots move into the player slots, filled from the end; player items try slots
		// 18-20, then an empty singularity slot, then inputs 0-8.
		if (index < MACHINE_SLOTS) moved = m_38903_(stack, MACHINE_SLOTS, f_38839_.size(), true);
		else if (machine.items.isItemValid(18, stack)) moved = m_38903_(stack, 18, 21, false);
		else if (stack.m_150930_(ModItems.BLACKHOLE.get()) && machine.canRemoveSingularity() && !f_38839_.get(21).m_6657_()) {
			moved = m_38903_(stack, 21, MACHINE_SLOTS, false);
			if (!moved) moved = m_38903_(stack, 0, 9, false);
		}
		else moved = m_38903_(stack, 0, 9, false);
		// Returning empty when nothing moved stops the caller repeating the transfer.
		if (!moved) return ItemStack.f_41583_;
		if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
		else slot.m_6654_();
		slot.m_142406_(player, stack);
		return original;
	}
}
