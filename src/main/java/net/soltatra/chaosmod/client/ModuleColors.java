/*
 * Registers item color handlers. Each of the nine guardian cores gets one fixed tint from
 * CORE_COLORS for every layer. Each machine module colors only tint layer 1, by its tier, and
 * returns white for all other layers.
 */
package net.soltatra.chaosmod.client;

import net.soltatra.chaosmod.item.ModGuardianCores;
import net.soltatra.chaosmod.item.ModMachineModules;
import net.soltatra.chaosmod.item.custom.MachineModuleItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModuleColors {
    /**
     * Indexed by MachineModuleItem.tier(), so tiers must stay within 0 to 6; for example, tier 2
     * gives 0xFFCE46.
     */
    private static final int[] COLORS = {0x74D65C, 0x9951E5, 0xFFCE46, 0xBBADDB, 0x66FFBF, 0xEEEEEE, 0xFF2B35};
    /**
     * Nine entries, one for each index 0 to 8 of ModGuardianCores.CORES read by the loop below.
     */
    private static final int[] CORE_COLORS = {0xAC00FF, 0x2B21CC, 0x808080, 0xE1D72E, 0x4E00D4, 0x9F00B1,
            0x00CDD8, 0xEEEEEE, 0x9C0000};

    @SubscribeEvent
    public static void register(RegisterColorHandlersEvent.Item event) {
        for (int i = 0; i < 9; i++) {
            // The color is copied into a local because the lambda cannot capture the changing loop
            // variable i; for example, i = 1 captures 0x2B21CC.
            int tint = CORE_COLORS[i];
            event.register((stack, layer) -> tint, ModGuardianCores.CORES.get(i).get());
        }
        // Only tint layer 1 is colored by the module tier
        for (RegistryObject<Item> item : ModMachineModules.ALL)
            event.register((stack, layer) -> layer == 1 && stack.m_41720_() instanceof MachineModuleItem module
                    ? COLORS[module.tier()] : 0xFFFFFF, item.get());
    }
}
