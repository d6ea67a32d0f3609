// Stand-in for Forge's net.minecraftforge.common.ForgeMod, written from chaosmod's calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod
{
    public static final RegistryObject<Attribute> BLOCK_REACH = attribute("block_reach",
            new RangedAttribute("forge.block_reach", 4.5, 0.0, 1024.0).m_22084_(true));
    public static final RegistryObject<Attribute> ENTITY_REACH = attribute("entity_reach",
            new RangedAttribute("forge.entity_reach", 3.0, 0.0, 1024.0).m_22084_(true));

    private static RegistryObject<Attribute> attribute(String name, Attribute attribute)
    {
        ResourceLocation id = new ResourceLocation("forge", name);
        // Registers as soon as the class loads; Forge's mod adds these through a deferred register
        // during registry events.
        ForgeRegistries.ATTRIBUTES.register(id, attribute);
        return RegistryObject.create(id, ForgeRegistries.ATTRIBUTES);
    }
}
