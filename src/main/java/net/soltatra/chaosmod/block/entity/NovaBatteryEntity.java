package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.screen.NovaBatteryMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The nova battery, between the darklight (5e12) and zenith (1e15) batteries: 1e14 FE stored and
 * 1e13 FE/t each way, the numbers its item (ModItems.NOVA_BATTERY) carries. Everything else comes
 * from AbstractBatteryEntity.
 */
public class NovaBatteryEntity extends AbstractBatteryEntity
{
    public NovaBatteryEntity(BlockPos pPos, BlockState pBlockState)
    {
        super(ModBlockEntities.NOVA_BATTERY_BE.get(), pPos, pBlockState,
                100_000_000_000_000L, 10_000_000_000_000L);
    }

    @Override
    public Component m_5446_()
    {
        return Component.m_237115_("block.chaosmod.nova_battery");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player)
    {
        return new NovaBatteryMenu(containerId, playerInventory, this);
    }
}
