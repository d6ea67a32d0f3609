/*
 * Defines the chaos transporter cable as a ZenithTransporterCableBlockEntity that only supplies
 * its own block entity type and overrides two numbers: 32 pulses per second and a transfer rate of
 * 640.
 */
package net.soltatra.chaosmod.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChaosTransporterCableBlockEntity extends ZenithTransporterCableBlockEntity {

    public ChaosTransporterCableBlockEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.CHAOS_TRANSPORTER_CABLE_BE.get(), pPos, pBlockState);
    }

    @Override
    public int getPulsesPerSecond() {
        return 32;
    }

    @Override
    public int getTransferRate() {
        return 640;
    }
}
