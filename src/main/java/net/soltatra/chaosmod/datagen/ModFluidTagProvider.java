/*
 * Generates fluid tags for the mod's nova waste, stellar liquid and darklight liquid. m_6577_
 * loops over two namespaces, builds each tag id through key, and fills the builder from m_206424_
 * with both the source and the flowing fluid.
 */
package net.soltatra.chaosmod.datagen;

import java.util.concurrent.CompletableFuture;

import net.soltatra.chaosmod.reprocessor.ReprocessorContent;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.FluidTagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.data.ExistingFileHelper;

public final class ModFluidTagProvider extends FluidTagsProvider {
    public ModFluidTagProvider(PackOutput o, CompletableFuture<HolderLookup.Provider> p, ExistingFileHelper h) {
        super(o, p, "chaosmod", h);
    }

    @Override
    protected void m_6577_(HolderLookup.Provider provider) {
        // Same fluids in our namespace and the shared forge: namespace.
        for (String ns : new String[] { "chaosmod", "forge" }) {
            // Each pass writes one tag per fluid, so six tags in all. For example,
            // chaosmod:nova_waste and forge:nova_waste each hold the source fluid and its flowing
            // form, so either state matches.
            m_206424_(key(ns, "nova_waste"))
                    .m_255179_(ReprocessorContent.NOVA_WASTE.get(), ReprocessorContent.FLOWING_WASTE.get());
            m_206424_(key(ns, "stellar_liquid"))
                    .m_255179_(StellarContent.STELLAR_LIQUID.get(), StellarContent.FLOWING_LIQUID.get());
            m_206424_(key(ns, "darklight_liquid"))
                    .m_255179_(StellarContent.DARKLIGHT_LIQUID.get(), StellarContent.FLOWING_DARKLIGHT_LIQUID.get());
        }
    }

    /**
     * Wraps the namespace and path as a TagKey in the fluid registry; a new key is built on every
     * call.
     */
    private static TagKey<Fluid> key(String namespace, String path) {
        return TagKey.m_203882_(Registries.f_256808_, new ResourceLocation(namespace, path));
    }
}
