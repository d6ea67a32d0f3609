// Stand-in for Minecraft's net.minecraft.data.tags.FluidTagsProvider, written from chaosmod's calls.
package net.minecraft.data.tags;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class FluidTagsProvider extends IntrinsicHolderTagsProvider<Fluid>
{
    public FluidTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId,
                             ExistingFileHelper existingFileHelper)
    {
        super(output, Registries.f_256808_, lookupProvider,
            fluid -> ResourceKey.m_135785_(Registries.f_256808_, ForgeRegistries.FLUIDS.getKey(fluid)), modId, existingFileHelper);
    }
}
