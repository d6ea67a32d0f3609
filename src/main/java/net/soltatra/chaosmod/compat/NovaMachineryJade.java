/*
 * Supplies Jade tooltips for the compression and reprocessor machines in two halves.
 * appendServerData runs with the block entity available, resolves a port to its owning machine and
 * stores that machine's snapshot under a "Compression" or "Reprocessor" key. appendTooltip later
 * reads those keys from the synced server data to build the lines. The enum's single constant is
 * the shared provider instance.
 */
package net.soltatra.chaosmod.compat;

import java.util.Locale;

import net.soltatra.chaosmod.compression.CompressionMachineEntity;
import net.soltatra.chaosmod.compression.CompressionPortEntity;
import net.soltatra.chaosmod.reprocessor.ReprocessorMachineEntity;
import net.soltatra.chaosmod.reprocessor.ReprocessorPortEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

enum NovaMachineryJade
    implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {

    INSTANCE;

    @Override
    public ResourceLocation getUid() {
        return new ResourceLocation("chaosmod", "nova_machinery");
    }

    @Override
    public void appendServerData(CompoundTag tag, BlockAccessor accessor) {
        BlockEntity be = accessor.getBlockEntity();

        // Ports are swapped for their owner first, so looking at a port shows the owning machine's
        // data. If the result is neither machine type, no key is written and the tooltip adds
        // nothing.
        if (be instanceof CompressionPortEntity port) {
            be = port.owner();
        }
        if (be instanceof ReprocessorPortEntity port) {
            be = port.owner();
        }

        if (be instanceof CompressionMachineEntity machine) {
            tag.m_128365_("Compression", machine.snapshot());
        } else if (be instanceof ReprocessorMachineEntity machine) {
            tag.m_128365_("Reprocessor", machine.snapshot());
        }
    }

    /**
     * Groups thousands with commas under Locale.ROOT, so 1234567 becomes "1,234,567" whatever the
     * client's language.
     */
    private static String whole(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor,
        IPluginConfig config) {
        CompoundTag root = accessor.getServerData();

        if (root.m_128441_("Compression")) {
            CompoundTag data = root.m_128469_("Compression");

            tooltip.add(Component.m_237115_(
                "gui.chaosmod.compression.state." + data.m_128461_("State")));

            tooltip.add(Component.m_237110_("gui.chaosmod.compression.stock",
                whole(data.m_128454_("Stock"))));

            // Stability is stored as an integer scaled by 100, so 9875 is shown as 98.75.
            tooltip.add(
                Component.m_237110_("gui.chaosmod.compression.stability",
                    String.format(Locale.ROOT, "%.2f",
                        data.m_128451_("Stability") / 100D)));

            // Compression data takes precedence; the reprocessor key is only consulted when no
            // compression key exists.
            return;
        }

        if (root.m_128441_("Reprocessor")) {
            CompoundTag data = root.m_128469_("Reprocessor");

            tooltip.add(Component.m_237115_(
                "gui.chaosmod.reprocessor.state." + data.m_128461_("State")));

            tooltip.add(Component.m_237115_("gui.chaosmod.reprocessor.waste")
                .m_130946_(": " + whole(data.m_128454_("Waste")) + " / "
                    + whole(data.m_128454_("MaxWaste")) + " mB"));

            tooltip.add(Component.m_237115_("gui.chaosmod.reprocessor.dust")
                .m_130946_(": " + whole(data.m_128454_("Dust")) + " / "
                    + whole(data.m_128454_("MaxDust"))));
        }
    }
}
