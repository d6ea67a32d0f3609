package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.energy.ProgressionEnergy;
import net.soltatra.chaosmod.screen.StellarGeneratorMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The stellar (solar) generator. Under open sky in clear daylight it makes
 * ProgressionEnergy.STELLAR_GENERATION (64,000 FE) per tick, scaled by calibration; at night, in
 * rain or thunder, or with anything above it that blocks the sky, it makes nothing. The buffer is
 * ProgressionEnergy.STELLAR_BUFFER (20,000,000 FE) and nothing decays. Like the coal generators it
 * charges the item in its slot, then pushes up to one tick's generation to neighbours on faces
 * allowed to output.
 */
public class StellarGeneratorEntity extends LightGeneratorEntity
{
    private static final long GENERATION = ProgressionEnergy.STELLAR_GENERATION;

    public StellarGeneratorEntity(BlockPos pos, BlockState state)
    {
        super(ModBlockEntities.STELLAR_GENERATOR_BE.get(), pos, state, ProgressionEnergy.STELLAR_BUFFER, ProgressionEnergy.STELLAR_GENERATION);
    }

    /**
     * Clear daylight under open sky: day, neither rain nor thunder, and full sky light at the
     * generator (any light-blocking block above it is a roof).
     */
    @Override
    protected long generation(Level level, BlockPos pos)
    {
        return level.m_46461_() && !level.m_46471_() && !level.m_46470_() && level.m_45527_(pos) ? GENERATION : 0;
    }

    @Override
    public Component m_5446_()
    {
        return Component.m_237115_("block.chaosmod.stellar_generator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player)
    {
        return new StellarGeneratorMenu(id, inv, this);
    }
}
