/*
 * Draws the Storage Interface panel on the client and turns widget actions into config packets
 * through send, without changing local state directly. Every displayed value comes from the menu's
 * synced getters. m_181908_ therefore refreshes the button labels, the role-based visibility and
 * the channel box each tick, after the server round trip. In transmitter role, clicks on the nine
 * filter slots are intercepted and sent as SET_FILTER_SLOT instead of moving items. The copied
 * channel lives in a static field, so it carries over to later screens.
 */
package net.soltatra.chaosmod.storage;

import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class StorageInterfaceScreen extends AbstractContainerScreen<StorageInterfaceMenu> {
    /**
     * A value of -1 means nothing has been copied, which keeps paste disabled; a copy outlives
     * this screen instance because the field is static.
     */
    private static int copiedChannel = -1;

    private net.minecraft.client.gui.components.Button roleBtn;
    private EditBox channelBox;
    private net.minecraft.client.gui.components.Button applyBtn;
    private net.minecraft.client.gui.components.Button copyBtn;
    private net.minecraft.client.gui.components.Button pasteBtn;
    private net.minecraft.client.gui.components.Button modeBtn;
    private net.minecraft.client.gui.components.Button priMinusBtn;
    private net.minecraft.client.gui.components.Button priPlusBtn;
    private net.minecraft.client.gui.components.Button whitelistBtn;
    /**
     * This holds the synced channel last written into the box, so each change refreshes the box
     * only once.
     */
    private int lastSyncedChannel = -1;

    public StorageInterfaceScreen(StorageInterfaceMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The 204 by 214 size matches the rectangles m_7286_ fills from f_97735_ and f_97736_.
        this.f_97726_ = 204;
        this.f_97727_ = 214;
    }

    private void send(StorageInterfaceConfigC2SPacket.Action action, int value, ItemStack stack) {
        // Each packet carries the menu's f_38840_, so the server can ignore packets meant for a
        // menu that is no longer open.
        ModMessages.sendToServer(new StorageInterfaceConfigC2SPacket(f_97732_.f_38840_, action, value, stack));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97729_ = 10_000;
        this.f_97731_ = 10_000;

        this.roleBtn = m_142416_(net.minecraft.client.gui.components.Button.m_253074_(roleLabel(),
                        b -> send(StorageInterfaceConfigC2SPacket.Action.TOGGLE_ROLE, 0, ItemStack.f_41583_))
                .m_252987_(f_97735_ + 136, f_97736_ + 5, 58, 14)
                .m_253136_());

        // The box follows the synced channel only while it is not focused (see m_181908_).
        // Empty or unparsable input applies the current channel.
        this.lastSyncedChannel = f_97732_.getChannel();
        this.channelBox = new EditBox(this.f_96547_, f_97735_ + 32, f_97736_ + 24, 38, 12, Component.m_237113_("Channel"));
        // With at most 4 characters and only digits or an empty string allowed, parsed values stay
        // within 0 to 9999 before clampChannel.
        this.channelBox.m_94199_(4);
        this.channelBox.m_94153_(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        this.channelBox.m_94144_(WirelessNetworkSavedData.formatChannel(lastSyncedChannel));
        m_142416_(channelBox);

        this.applyBtn = m_142416_(net.minecraft.client.gui.components.Button.m_253074_(
                        Component.m_237115_("gui.chaosmod.storage.apply"),
                        b -> applyChannel())
                .m_252987_(f_97735_ + 74, f_97736_ + 23, 38, 14)
                .m_253136_());

        this.copyBtn = m_142416_(net.minecraft.client.gui.components.Button.m_253074_(
                        Component.m_237115_("gui.chaosmod.storage.copy"),
                        b -> {
                            // Copy only remembers the parsed channel and sends nothing to the
                            // server.
                            int value = parseChannelOrCurrent();
                            copiedChannel = value;
                        })
                .m_252987_(f_97735_ + 116, f_97736_ + 23, 36, 14)
                .m_253136_());

        this.pasteBtn = m_142416_(net.minecraft.client.gui.components.Button.m_253074_(
                        Component.m_237115_("gui.chaosmod.storage.paste"),
                        b -> {
                            // Paste both rewrites the box and sends SET_CHANNEL at once, with no
                            // separate apply step.
                            if (copiedChannel >= 0) {
                                channelBox.m_94144_(WirelessNetworkSavedData.formatChannel(copiedChannel));
                                send(StorageInterfaceConfigC2SPacket.Action.SET_CHANNEL, copiedChannel, ItemStack.f_41583_);
                            }
                        })
                .m_252987_(f_97735_ + 156, f_97736_ + 23, 38, 14)
                .m_253136_());

        this.modeBtn = m_142416_(net.minecraft.client.gui.components.Button.m_253074_(modeLabel(),
                        b -> send(StorageInterfaceConfigC2SPacket.Action.CYCLE_MODE, 0, ItemStack.f_41583_))
                .m_252987_(f_97735_ + 10, f_97736_ + 58, 96, 14)
                .m_253136_());

        // The priority buttons send fixed deltas of -1 and +1, which the server adds to the
        // current priority.
        this.priMinusBtn = m_142416_(net.minecraft.client.gui.components.Button.m_253074_(Component.m_237113_("-"),
                        b -> send(StorageInterfaceConfigC2SPacket.Action.ADJUST_PRIORITY, -1, ItemStack.f_41583_))
                .m_252987_(f_97735_ + 112, f_97736_ + 58, 16, 14)
                .m_253136_());
        this.priPlusBtn = m_142416_(net.minecraft.client.gui.components.Button.m_253074_(Component.m_237113_("+"),
                        b -> send(StorageInterfaceConfigC2SPacket.Action.ADJUST_PRIORITY, 1, ItemStack.f_41583_))
                .m_252987_(f_97735_ + 178, f_97736_ + 58, 16, 14)
                .m_253136_());

        this.whitelistBtn = m_142416_(net.minecraft.client.gui.components.Button.m_253074_(whitelistLabel(),
                        b -> send(StorageInterfaceConfigC2SPacket.Action.TOGGLE_WHITELIST, 0, ItemStack.f_41583_))
                .m_252987_(f_97735_ + 130, f_97736_ + 77, 64, 14)
                .m_253136_());

        // Visibility is set once here so the first frame already matches the role, before any tick
        // runs.
        updateWidgetVisibility();
    }

    /**
     * For example, "" or unparsable text yields the current channel, while "0042" yields
     * clampChannel(42).
     */
    private int parseChannelOrCurrent() {
        String text = channelBox.m_94155_().trim();
        if (text.isEmpty()) return f_97732_.getChannel();
        try {
            return WirelessNetworkSavedData.clampChannel(Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return f_97732_.getChannel();
        }
    }

    private void applyChannel() {
        int value = parseChannelOrCurrent();
        // The box is rewritten with the formatted value, so it shows exactly what was sent,
        // including any clamping.
        channelBox.m_94144_(WirelessNetworkSavedData.formatChannel(value));
        send(StorageInterfaceConfigC2SPacket.Action.SET_CHANNEL, value, ItemStack.f_41583_);
    }

    private Component roleLabel() {
        return f_97732_.getRole() == StorageInterfaceEntity.Role.RECEIVER
                ? Component.m_237113_("Mode: Rx")
                : Component.m_237113_("Mode: Tx");
    }

    private Component modeLabel() {
        return Component.m_237115_("gui.chaosmod.storage.mode." + f_97732_.getMode().langSuffix);
    }

    private Component whitelistLabel() {
        return Component.m_237115_(f_97732_.isWhitelist() ? "gui.chaosmod.storage.whitelist" : "gui.chaosmod.storage.blacklist");
    }

    /**
     * In receiver role the mode, priority and whitelist buttons get f_93624_ false, while the
     * paste button's f_93623_ depends only on a copy existing.
     */
    private void updateWidgetVisibility() {
        boolean transmitter = f_97732_.getRole() == StorageInterfaceEntity.Role.TRANSMITTER;
        modeBtn.f_93624_ = transmitter;
        priMinusBtn.f_93624_ = transmitter;
        priPlusBtn.f_93624_ = transmitter;
        whitelistBtn.f_93624_ = transmitter;
        pasteBtn.f_93623_ = copiedChannel >= 0;
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // A focused box is left alone so typing is not overwritten, and lastSyncedChannel is
        // updated only when the synced value is actually applied.
        if (!channelBox.m_93696_() && f_97732_.getChannel() != lastSyncedChannel) {
            lastSyncedChannel = f_97732_.getChannel();
            channelBox.m_94144_(WirelessNetworkSavedData.formatChannel(lastSyncedChannel));
        }
        // Labels are rebuilt every tick because a click only sends a packet, and the new role,
        // mode or whitelist arrives later through synced data.
        roleBtn.m_93666_(roleLabel());
        modeBtn.m_93666_(modeLabel());
        whitelistBtn.m_93666_(whitelistLabel());
        updateWidgetVisibility();
    }

    @Override
    protected void m_7286_(@NotNull GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF14131A);
        graphics.m_280637_(x, y, f_97726_, f_97727_, 0xFF4A4E69);

        boolean transmitter = f_97732_.getRole() == StorageInterfaceEntity.Role.TRANSMITTER;
        // Filter slot frames sit one pixel up and left of the slots at (21 + i*18, 96), giving
        // 18-pixel boxes. The receiver instead gets a diagnostics panel from y+58 to y+114.
        if (transmitter) {
            for (int i = 0; i < 9; ++i) {
                int sx = x + 20 + i * 18;
                int sy = y + 95;
                graphics.m_280509_(sx, sy, sx + 18, sy + 18, 0xFF1F202D);
                graphics.m_280637_(sx, sy, 18, 18, 0xFF3D405B);
            }
        } else {
            graphics.m_280509_(x + 12, y + 58, x + f_97726_ - 10, y + 114, 0xFF1A1B26);
            graphics.m_280637_(x + 12, y + 58, f_97726_ - 22, 56, 0xFF3D405B);
        }

        // The inventory frames use the same one-pixel offset as the slots at y+130 and the hotbar
        // at y+188.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                int sx = x + 20 + col * 18;
                int sy = y + 129 + row * 18;
                graphics.m_280509_(sx, sy, sx + 18, sy + 18, 0xFF1F202D);
                graphics.m_280637_(sx, sy, 18, 18, 0xFF35374B);
            }
        }
        for (int col = 0; col < 9; ++col) {
            int sx = x + 20 + col * 18;
            int sy = y + 187;
            graphics.m_280509_(sx, sy, sx + 18, sy + 18, 0xFF1F202D);
            graphics.m_280637_(sx, sy, 18, 18, 0xFF35374B);
        }
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing runs in layers: the screen background, then the superclass, then the text below
        // on top.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        // The title is translated then scaled to 0.85, and the pop afterwards keeps the scale from
        // affecting later text.
        graphics.m_280168_().m_252880_(f_97735_ + 10, f_97736_ + 8, 0);
        graphics.m_280168_().m_85841_(0.85f, 0.85f, 1f);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("block.chaosmod.storage_interface"), 0, 0, 0xFFE6E6FA, false);
        graphics.m_280168_().m_85849_();

        graphics.m_280056_(this.f_96547_, "CH:", f_97735_ + 12, f_97736_ + 26, 0xFFB0B8D0, false);

        InterfaceStatus st = f_97732_.getStatus();
        // The status text is cut to 182 by m_92834_ and drawn in the status's own color.
        String statusText = this.f_96547_.m_92834_(Component.m_237115_(st.langKey()).getString(), 182);
        graphics.m_280056_(this.f_96547_, statusText, f_97735_ + 12, f_97736_ + 42, st.color, false);

        boolean transmitter = f_97732_.getRole() == StorageInterfaceEntity.Role.TRANSMITTER;
        if (transmitter) {
            // Priority centered between the -/+ buttons, target name on the row below.
            String priority = "Pri:" + f_97732_.getPriority();
            int priorityW = this.f_96547_.m_92895_(priority);
            // The text is centered in the 48-pixel gap starting at x+129, after the minus button
            // that ends at x+128. For example, text 30 pixels wide starts at x+138.
            graphics.m_280056_(this.f_96547_, priority, f_97735_ + 129 + (48 - priorityW) / 2, f_97736_ + 61, 0xFFD0D8F0, false);
            String tgt = this.f_96547_.m_92834_(f_97732_.targetName, 114);
            graphics.m_280056_(this.f_96547_, tgt, f_97735_ + 12, f_97736_ + 80, 0xFFA5B0CC, false);
        } else {
            // Receiver diagnostics: connected machine, active transmitter count and total network items.
            String target = f_97732_.hasTarget()
                    ? Component.m_237110_("gui.chaosmod.storage.rx_machine", f_97732_.targetName).getString()
                    : Component.m_237115_("gui.chaosmod.storage.status.no_compatible_machine").getString();
            // The target line is limited to 172 by m_92834_, drawn green when a target exists and
            // red otherwise.
            graphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(target, 172), f_97735_ + 18, f_97736_ + 65, f_97732_.hasTarget() ? 0xFF99EECC : 0xFFFF7766, false);
            graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.chaosmod.storage.rx_tx_count", f_97732_.getActiveTxCount()), f_97735_ + 18, f_97736_ + 79, 0xFFC8D0E8, false);
            // The total comes from the two synced 32-bit words joined in getTotalNetworkItems,
            // then compacted by NumberFormatter.
            String total = NumberFormatter.formatCompact(f_97732_.getTotalNetworkItems());
            graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.chaosmod.storage.rx_total_items", total), f_97735_ + 18, f_97736_ + 93, 0xFF88DDFF, false);
        }
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only in transmitter role are filter slots intercepted; in receiver role every click goes
        // to the superclass.
        if (f_97732_.getRole() == StorageInterfaceEntity.Role.TRANSMITTER) {
            Slot hoveredSlot = getSlotUnderMouse();
            // Menu indices 36 to 44 are the filter slots, so slot 40 becomes filter index 4.
            if (hoveredSlot != null && hoveredSlot.f_40219_ >= 36 && hoveredSlot.f_40219_ < 45) {
                int filterIndex = hoveredSlot.f_40219_ - 36;
                ItemStack carried = f_97732_.m_142621_();
                // A right click (button 1) or an empty carried stack clears the filter. Otherwise
                // the packet carries m_255036_(1) of the carried stack, which stays carried.
                // Returning true keeps the superclass from handling the click.
                ItemStack ghost = (button == 1 || carried.m_41619_()) ? ItemStack.f_41583_ : carried.m_255036_(1);
                send(StorageInterfaceConfigC2SPacket.Action.SET_FILTER_SLOT, filterIndex, ghost);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
