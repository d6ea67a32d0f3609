package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.energy.ProgressionEnergy;
import net.soltatra.chaosmod.screen.DarklightGeneratorMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The darklight generator, the stellar generator's opposite: it makes
 * ProgressionEnergy.darklightGeneration(light) per tick (up to 1,000,000 FE in complete darkness,
 * nothing at light 15), scaled by calibration, where light is the brightness at the generator
 * (block light, and sky light darkened by the time of day). The buffer is
 * ProgressionEnergy.DARKLIGHT_BUFFER (100,000,000 FE) and nothing decays. Like the other
 * generators it charges the item in its slot, then pushes up to 1,000,000 FE per tick to
 * neighbours on faces allowed to output.
 */
public class DarklightGeneratorEntity extends LightGeneratorEntity
{
    public DarklightGeneratorEntity(BlockPos pos, BlockState state)
    {
        super(ModBlockEntities.DARKLIGHT_GENERATOR_BE.get(), pos, state, ProgressionEnergy.DARKLIGHT_BUFFER, ProgressionEnergy.DARKLIGHT_GENERATION);
    }

    /** Generation for the current light at the generator; 0 at full brightness. */
    @Override
    protected long generation(Level level, BlockPos pos)
    {
        return ProgressionEnergy.darklightGeneration(level.m_46803_(pos));
    }

    @Override
    public Component m_5446_()
    {
        return Component.m_237115_("block.chaosmod.darklight_generator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player)
    {
        return new DarklightGeneratorMenu(id, inv, this);
    }
}
