/*
 * Adds tooltip lines to the blackhole item from its own NBT. Stacks with no numeric HorizonMass
 * tag get a single new-singularity line. Other stacks show mass and capacity, read through
 * HorizonMachineEntity, in light purple or in red when mass is zero or below, followed by a
 * persistence note.
 */
package net.soltatra.chaosmod.horizon.client;

import java.util.Locale;

import net.soltatra.chaosmod.horizon.HorizonMachineEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Singularity tooltips: client only, derived from persistent item NBT data. */
@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT)
public final class HorizonTooltips {
    private HorizonTooltips() {}

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!stack.m_150930_(ModItems.BLACKHOLE.get())) return;
        CompoundTag tag = stack.m_41783_();
        // NBT type 99 accepts any numeric tag type, so the mass may be stored as any number type.
        if (tag == null || !tag.m_128425_("HorizonMass", 99)) {
            event.getToolTip().add(Component.m_237115_("gui.chaosmod.horizon.tooltip.new_singularity").m_130940_(ChatFormatting.GRAY));
            return;
        }
        long mass = HorizonMachineEntity.mass(stack), maximum = HorizonMachineEntity.massCapacity(stack);
        event.getToolTip().add(Component.m_237110_("gui.chaosmod.horizon.tooltip.mass", format(mass), format(maximum))
                .m_130940_(mass > 0L ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.RED));
        event.getToolTip().add(Component.m_237115_("gui.chaosmod.horizon.tooltip.mass_persistent").m_130940_(ChatFormatting.GRAY));
    }

    private static String format(long milli) {
        // Values are in thousandths and grouped in both branches: 2000 shows "2" and 1234500 shows
        // "1,234.50".
        return milli % 1000L == 0L ? String.format(Locale.ROOT, "%,d", milli / 1000L) : String.format(Locale.ROOT, "%,.2f", milli / 1000d);
    }
}
