package net.soltatra.chaosmod.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's creative tab. It lists every registered item in the chaosmod namespace, whichever
 * register added it (ModItems, the block items, the *Content classes), in registry order.
 */
public class ModCreativeModTabs
{
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "chaosmod");

    private static final RegistryObject<CreativeModeTab> CHAOSMOD_TAB = CREATIVE_MODE_TABS.register("chaosmod_tab",
            () -> CreativeModeTab.m_257815_()
                    .m_257941_(Component.m_237115_("creativetab.chaosmod_tab"))
                    .m_257737_(() -> new ItemStack(ModItems.CHAOS_ORB.get()))
                    .m_257501_((parameters, output) ->
                    {
                        // Runs when the tab is built, after every item registry entry exists.
                        for (var entry : ForgeRegistries.ITEMS.getEntries())
                        {
                            if (entry.getKey().m_135782_().m_135827_().equals("chaosmod"))
                            {
                                output.m_246326_(entry.getValue());
                            }
                        }
                    })
                    .m_257652_());

    public static void register(IEventBus eventBus)
    {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
