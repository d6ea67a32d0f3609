/*
 * Slotless container menu for the terminal, where each button id is turned into a change on the
 * MatrixEntity. The client constructor finds the block entity at a position read from the buffer,
 * while the server constructor receives it directly. access is built from the entity's level and
 * position, or is the empty constant when either is absent. m_6875_ needs an entity and level and
 * passes the m_38889_ check against the terminal block.
 */
package net.soltatra.chaosmod.matrix;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/** Terminal menu. Every action is performed by the server-side block entity through {@link #m_6366_}. */
public class MatrixMenu extends AbstractContainerMenu {
    private final MatrixEntity blockEntity;
    private final ContainerLevelAccess access;

    /** Client constructor reads the terminal position from the extra data. */
    public MatrixMenu(int containerId, Inventory inventory, FriendlyByteBuf data) {
        // The cast fails if a different block entity type stands at that position. A null lookup
        // gives a menu with no entity, which the other methods check for.
        this(containerId, inventory, (MatrixEntity) inventory.f_35978_.m_9236_().m_7702_(data.m_130135_()));
    }

    public MatrixMenu(int containerId, Inventory inventory, MatrixEntity entity) {
        super((MenuType<?>) MatrixContent.MENU.get(), containerId);
        this.blockEntity = entity;
        // ContainerLevelAccess.f_39287_ is used when there is no entity or level to build a
        // located access from.
        this.access = entity != null && entity.m_58904_() != null
                ? ContainerLevelAccess.m_39289_(entity.m_58904_(), entity.m_58899_())
                : ContainerLevelAccess.f_39287_;
    }

    public MatrixEntity blockEntity() { return blockEntity; }
    /**
     * Returns the constant BlockPos.f_121853_ when there is no entity.
     */
    public BlockPos pos() { return blockEntity != null ? blockEntity.m_58899_() : BlockPos.f_121853_; }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Returns true but changes nothing when the entity or level is missing or when the level's
        // f_46443_ flag is set.
        if (blockEntity == null || blockEntity.m_58904_() == null || blockEntity.m_58904_().f_46443_) {
            return true;
        }
        switch (id) {
            case 0 -> blockEntity.setEnabled(!blockEntity.enabled());
            // Cycles through 0, 1 and 2; for example, mode 2 + 1 gives 3 % 3 = 0. Redstone mode
            // uses the same pattern.
            case 1 -> blockEntity.setOperatingMode((blockEntity.operatingMode() + 1) % 3);
            case 2 -> blockEntity.setRedstoneMode((blockEntity.redstoneMode() + 1) % 3);
            // Steps of 5 in either direction. Any limiting of the range is left to the entity
            // setters.
            case 3 -> blockEntity.setChargingPriorityPercent(blockEntity.chargingPriorityPercent() - 5);
            case 4 -> blockEntity.setChargingPriorityPercent(blockEntity.chargingPriorityPercent() + 5);
            case 5 -> blockEntity.setReservePercent(blockEntity.reservePercent() - 5);
            case 6 -> blockEntity.setReservePercent(blockEntity.reservePercent() + 5);
            // Any id other than 0 to 6 returns false with no change.
            default -> { return false; }
        }
        return true;
    }

    /** Quick-move does nothing; the menu has no slots. */
    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player player) {
        // Fails whenever the entity or its level is missing, before m_38889_ is even called.
        return blockEntity != null && blockEntity.m_58904_() != null
                && m_38889_(access, player, MatrixContent.block(MatrixPart.TERMINAL));
    }
}
