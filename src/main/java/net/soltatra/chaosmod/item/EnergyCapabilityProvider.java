/*
 * Gives an item stack a Forge energy capability backed by a BigEnergyStorage that loses energy
 * with wall-clock time and mirrors its state into the stack's tag. Reads and real transfers first
 * apply decay for whole 50 ms steps since the stored LastEnergyUpdate, then write energyData back.
 * The constructor restores the state from energyData or, failing that, from an int energy key.
 */
package net.soltatra.chaosmod.item;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnergyCapabilityProvider implements ICapabilityProvider {
    /**
     * One storage instance per provider is shared by every capability lookup.
     */
    private final LazyOptional<IEnergyStorage> lazyEnergy;

    public EnergyCapabilityProvider(ItemStack stack, long capacity, long maxReceive, long maxExtract, int decayRate) {
        BigEnergyStorage energyStorage = new BigEnergyStorage(capacity, maxReceive, maxExtract) {
            // Drains stored energy by decayRate per elapsed 50 ms tick since the last update
            private void applyDecay() {
                long currentEnergy = getLongEnergyStored();
                // While the storage is empty, nothing decays and the timestamp is not touched, so
                // time spent empty does not count later.
                if (decayRate <= 0 || currentEnergy <= 0) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // The first decay with energy present only stamps the current time, and decay
                // starts on the following call.
                if (!stack.m_41782_() || !stack.m_41783_().m_128441_("LastEnergyUpdate")) {
                    stack.m_41784_().m_128356_("LastEnergyUpdate", currentTime);
                    return;
                }
                long lastTime = stack.m_41783_().m_128454_("LastEnergyUpdate");
                long ticksPassed = (currentTime - lastTime) / 50;
                if (ticksPassed > 0) {
                    // For example, rate 5 and 1030 ms elapsed give 20 steps and 100 drained. The
                    // amount is capped at the stored energy, so the result never drops below zero.
                    long decayAmount = Math.min(currentEnergy, ticksPassed * decayRate);
                    this.setEnergy(currentEnergy - decayAmount);
                    // The timestamp advances by whole steps (1000 ms in the example), carrying the
                    // 30 ms remainder to the next call.
                    stack.m_41783_().m_128356_("LastEnergyUpdate", lastTime + ticksPassed * 50);
                    stack.m_41783_().m_128365_("energyData", this.serializeNBT());
                }
            }

            @Override
            public int getEnergyStored() {
                // Even a read can lower the stored energy and rewrite the stack tag.
                applyDecay();
                return super.getEnergyStored();
            }

            @Override
            public long receiveEnergyLong(long maxReceive, boolean simulate) {
                // Decay is applied first, also for simulated calls, so the transfer works on the
                // decayed amount.
                applyDecay();
                long received = super.receiveEnergyLong(maxReceive, simulate);
                if (!simulate && received > 0) {
                    stack.m_41784_().m_128365_("energyData", this.serializeNBT());
                    // A real transfer resets the timestamp to now, dropping any partial step.
                    stack.m_41784_().m_128356_("LastEnergyUpdate", System.currentTimeMillis());
                }
                return received;
            }

            @Override
            public long extractEnergyLong(long maxExtract, boolean simulate) {
                applyDecay();
                long extracted = super.extractEnergyLong(maxExtract, simulate);
                if (!simulate && extracted > 0) {
                    stack.m_41784_().m_128365_("energyData", this.serializeNBT());
                    stack.m_41784_().m_128356_("LastEnergyUpdate", System.currentTimeMillis());
                }
                return extracted;
            }
        };

        // energyData takes precedence and the int energy key is only a fallback. With neither, the
        // storage keeps BigEnergyStorage's own starting amount.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData")) {
            energyStorage.deserializeNBT(stack.m_41783_().m_128423_("energyData"));
        } else if (stack.m_41782_() && stack.m_41783_().m_128441_("energy")) {
            energyStorage.setEnergy(stack.m_41783_().m_128451_("energy"));
        }

        lazyEnergy = LazyOptional.of(() -> energyStorage);
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Only the energy capability is offered, and side is ignored.
        if (cap == ForgeCapabilities.ENERGY) {
            return lazyEnergy.cast();
        }
        return LazyOptional.empty();
    }
}
