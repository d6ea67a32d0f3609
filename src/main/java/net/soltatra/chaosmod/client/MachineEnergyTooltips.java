/*
 * Appends extra tooltip lines to stacks whose item is a chaosmod block item other than
 * EnergyBlockItem. Fluid cables get a rate line per tick and per second and a configurator hint.
 * When the stack's BlockEntityTag holds a non-empty Recovery fluid, they also get a line with its
 * amount and name. Every other block is probed on its first tooltip by building a detached block
 * entity and caching its energy capacity, cable capacity and transporter figures in a static
 * identity map. Later events read only the cache, and a line appears only for a value above zero.
 */
package net.soltatra.chaosmod.client;

import java.math.BigDecimal;
import java.util.IdentityHashMap;
import java.util.Map;

import net.soltatra.chaosmod.energy.EnergyDisplay;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.fluidtransport.FluidCableBlock;
import net.soltatra.chaosmod.item.custom.EnergyBlockItem;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.common.Mod;

/** Adds energy, cable and transporter info to mod block item tooltips. */
@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT)
public final class MachineEnergyTooltips {
    /**
     * Figures read from a sample block entity; a zero field means its tooltip line is left out.
     */
    private record Info(long capacity, long cableCapacity, int itemsPerPulse, int pulsesPerSecond) {}
    /**
     * Entries are filled lazily and never removed, so a block's figures are fixed after its first
     * tooltip in the session.
     */
    private static final Map<Block, Info> CAPACITIES = new IdentityHashMap<>();

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Stacks whose item is not a BlockItem, and EnergyBlockItem stacks, get no lines here.
        if (!(stack.m_41720_() instanceof BlockItem item) || item instanceof EnergyBlockItem) return;
        Block block = item.m_40614_();
        // Only blocks registered under the chaosmod namespace continue past this check.
        if (!BuiltInRegistries.f_256975_.m_7981_(block).m_135827_().equals("chaosmod")) return;
        if (block instanceof FluidCableBlock cable) {
            // The second argument is the per-second rate at 20 ticks a second: a tier at 50 per
            // tick shows 50 and 1000.
            long rate = cable.tier().capacityMbPerTick();
            event.getToolTip().add(Component.m_237110_("tooltip.chaosmod.fluid_cable.rate",
                    number(rate), number(rate * 20)).m_130940_(ChatFormatting.AQUA));
            event.getToolTip().add(Component.m_237115_(
                    "tooltip.chaosmod.fluid_cable.configurator").m_130940_(ChatFormatting.GRAY));
            // A stack without the saved tag, or without a Recovery entry in it, shows no recovery
            // line.
            CompoundTag saved = stack.m_41737_("BlockEntityTag");
            if (saved != null && saved.m_128441_("Recovery")) {
                FluidStack fluid = FluidStack.loadFluidStackFromNBT(saved.m_128469_("Recovery"));
                if (!fluid.isEmpty()) event.getToolTip().add(Component.m_237110_("tooltip.chaosmod.fluid_cable.recovery",
                        number(fluid.getAmount()), fluid.getDisplayName()).m_130940_(ChatFormatting.YELLOW));
            }
            // Fluid cables stop here, so they never show the energy or transporter lines below.
            return;
        }
        // The sample block entity is created at BlockPos.f_121853_ with the state from
        // b.m_49966_(), only to read its numbers. computeIfAbsent makes this run once per block.
        Info info = CAPACITIES.computeIfAbsent(block, b -> {
            if (b instanceof EntityBlock factory) {
                BlockEntity entity = factory.m_142194_(BlockPos.f_121853_, b.m_49966_());
                return new Info(entity instanceof IEnergyBE energy ? energy.getLongMaxEnergyStored() : 0L,
                        entity instanceof IEnergyCable energyCable ? energyCable.getCableCapacity() : 0L,
                        entity instanceof ITransporterCable transportCable ? transportCable.getTransferRate() : 0,
                        entity instanceof ITransporterCable pulseCable ? pulseCable.getPulsesPerSecond() : 0);
            }
            // Blocks that are not an EntityBlock cache all zeros, so they get no lines.
            return new Info(0L, 0L, 0, 0);
        });
        if (info.cableCapacity() > 0)
            event.getToolTip().add(Component.m_237110_("tooltip.chaosmod.cable_capacity",
                    EnergyDisplay.format(info.cableCapacity())).m_130940_(ChatFormatting.YELLOW));
        if (info.itemsPerPulse() > 0) {
            // Widened to double so the pump rate is computed in floating point: 4 items per pulse
            // at 2 pulses per second shows 8.
            double frequency = info.pulsesPerSecond();
            event.getToolTip().add(Component.m_237110_("tooltip.chaosmod.transporter_speed",
                    number(frequency)).m_130940_(ChatFormatting.AQUA));
            event.getToolTip().add(Component.m_237110_("tooltip.chaosmod.transporter_pump_rate",
                    number(info.itemsPerPulse() * frequency)).m_130940_(ChatFormatting.YELLOW));
        }
        long capacity = info.capacity();
        // The stored amount comes from the stack itself through EnergyDisplay.stored, while the
        // maximum is the cached capacity.
        if (capacity > 0) event.getToolTip().add(Component.m_237110_("tooltip.chaosmod.stored_energy",
                EnergyDisplay.format(EnergyDisplay.stored(stack)), EnergyDisplay.format(capacity)).m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Prints without trailing zeros or exponent: 1000.0 strips to 1E+3, and toPlainString turns
     * that into 1000; 2.5 stays 2.5.
     */
    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
