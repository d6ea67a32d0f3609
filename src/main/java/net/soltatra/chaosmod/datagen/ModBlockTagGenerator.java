/*
 * Builds the mod's block tag files during data generation. m_6577_ walks each content group's
 * block collection and the fixed ModBlocks lists. For each tag it asks m_206424_ for the builder
 * and adds blocks with m_255245_ (one block) or m_255179_ (several). Most blocks go into
 * BlockTags.f_144282_ plus one of f_144284_ or f_144285_, RealityMaterials blocks are split by
 * kind, and a few mod-defined and Mekanism tags are filled or created empty. The only shared state
 * is the static Mekanism tag key, and the order of the calls does not change which blocks end up
 * in which tag.
 */
package net.soltatra.chaosmod.datagen;

import java.util.concurrent.CompletableFuture;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.chaosforge.ForgeContent;
import net.soltatra.chaosmod.compression.CompressionContent;
import net.soltatra.chaosmod.compression.CompressionPart;
import net.soltatra.chaosmod.devourer.DevourerContent;
import net.soltatra.chaosmod.extractor.ExtractorContent;
import net.soltatra.chaosmod.fluidtransport.FluidCableContent;
import net.soltatra.chaosmod.fluidtransport.FluidCableTier;
import net.soltatra.chaosmod.horizon.HorizonContent;
import net.soltatra.chaosmod.inversion.InversionContent;
import net.soltatra.chaosmod.inversion.InversionPart;
import net.soltatra.chaosmod.matrix.MatrixContent;
import net.soltatra.chaosmod.plasma.PlasmaContent;
import net.soltatra.chaosmod.plasma.PlasmaPart;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.soltatra.chaosmod.reprocessor.ReprocessorContent;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.util.ModTags;
import net.soltatra.chaosmod.viewer.ViewerContent;
import net.soltatra.chaosmod.zenith.ZenithContent;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.data.BlockTagsProvider;
import net.minecraftforge.common.data.ExistingFileHelper;

import org.jetbrains.annotations.Nullable;

public class ModBlockTagGenerator extends BlockTagsProvider {

    /**
     * Passes "chaosmod" to BlockTagsProvider as the mod id and hands the lookup future and file
     * helper straight through.
     */
    public ModBlockTagGenerator(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                                @Nullable ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, "chaosmod", existingFileHelper);
    }

    /**
     * lookupProvider is never read here; every entry is added directly as a Block taken from its
     * registry object's get().
     */
    @Override
    protected void m_6577_(HolderLookup.Provider lookupProvider) {
        // Forge blocks are paired with f_144282_ and f_144284_, the same pair used below for the
        // Zenith and Devourer parts and for DIMENSIONAL_AUGMENTOR, while the other content groups
        // take f_144285_ as their second tag.
        for (var b : ForgeContent.BLOCKS.values()) {
            m_206424_(BlockTags.f_144282_).m_255245_(b.get());
            m_206424_(BlockTags.f_144284_).m_255245_(b.get());
        }
        // The GLASS part is skipped entirely, so compression glass gets neither f_144282_ nor
        // f_144285_; the Inversion and Plasma loops below leave out their GLASS part the same way.
        for (var e : CompressionContent.PARTS.entrySet())
            if (e.getKey() != CompressionPart.GLASS) {
                m_206424_(BlockTags.f_144282_).m_255245_(e.getValue().get());
                m_206424_(BlockTags.f_144285_).m_255245_(e.getValue().get());
            }
        for (var b : ReprocessorContent.BLOCKS.values()) {
            m_206424_(BlockTags.f_144282_).m_255245_(b.get());
            m_206424_(BlockTags.f_144285_).m_255245_(b.get());
        }
        m_206424_(BlockTags.f_144282_).m_255245_(ViewerContent.BLOCK.get());
        m_206424_(BlockTags.f_144285_).m_255245_(ViewerContent.BLOCK.get());
        for (var b : ZenithContent.PART_BLOCKS.values()) {
            m_206424_(BlockTags.f_144282_).m_255245_(b.get());
            m_206424_(BlockTags.f_144284_).m_255245_(b.get());
        }
        for (var b : DevourerContent.PART_BLOCKS.values()) {
            m_206424_(BlockTags.f_144282_).m_255245_(b.get());
            m_206424_(BlockTags.f_144284_).m_255245_(b.get());
        }
        // ReactorExpansionContent is read through getEntries() instead of a map's values(), so
        // this loop covers whatever entries that call returns, each resolved with get().
        for (var b : ReactorExpansionContent.BLOCKS.getEntries()) {
            m_206424_(BlockTags.f_144282_).m_255245_(b.get());
            m_206424_(BlockTags.f_144285_).m_255245_(b.get());
        }
        for (var e : InversionContent.BLOCKS.entrySet())
            if (e.getKey() != InversionPart.GLASS) {
                m_206424_(BlockTags.f_144282_).m_255245_(e.getValue().get());
                m_206424_(BlockTags.f_144285_).m_255245_(e.getValue().get());
            }
        for (var e : PlasmaContent.BLOCKS.entrySet())
            if (e.getKey() != PlasmaPart.GLASS) {
                m_206424_(BlockTags.f_144282_).m_255245_(e.getValue().get());
                m_206424_(BlockTags.f_144285_).m_255245_(e.getValue().get());
            }
        for (var b : HorizonContent.BLOCKS.values()) {
            m_206424_(BlockTags.f_144282_).m_255245_(b.get());
            m_206424_(BlockTags.f_144285_).m_255245_(b.get());
        }
        // Fluid cables, one per FluidCableTier value, get only f_144282_ and no second tag;
        // ModBlocks.INDUSTRIAL_PARTS below is handled the same way.
        for (FluidCableTier t : FluidCableTier.values())
            m_206424_(BlockTags.f_144282_).m_255245_(FluidCableContent.block(t).get());
        for (var b : StellarContent.BLOCKS.values()) {
            m_206424_(BlockTags.f_144282_).m_255245_(b.get());
            m_206424_(BlockTags.f_144285_).m_255245_(b.get());
        }
        for (var b : ModBlocks.INDUSTRIAL_PARTS)
            m_206424_(BlockTags.f_144282_).m_255245_(b.get());
        for (var b : MatrixContent.BLOCKS.values()) {
            m_206424_(BlockTags.f_144282_).m_255245_(b.get());
            m_206424_(BlockTags.f_144285_).m_255245_(b.get());
        }
        for (var b : ExtractorContent.BLOCKS.values()) {
            m_206424_(BlockTags.f_144282_).m_255245_(b.get());
            m_206424_(BlockTags.f_144285_).m_255245_(b.get());
        }

        // These storage and logistics blocks get only f_144282_; DIMENSIONAL_AUGMENTOR is the one
        // among them that the next line also puts into f_144284_.
        m_206424_(BlockTags.f_144282_).m_255179_(
                ModBlocks.DIMENSIONAL_AUGMENTOR.get(),
                ModBlocks.ITEM_SPLITTER.get(), ModBlocks.ITEM_MERGER.get(),
                ModBlocks.STORAGE_INTERFACE.get(), ModBlocks.BASIC_CHEST.get(),
                ModBlocks.VOID_CHEST.get(), ModBlocks.STELLAR_CHEST.get(),
                ModBlocks.DARKLIGHT_CHEST.get(), ModBlocks.NOVA_CHEST.get(),
                ModBlocks.ZENITH_CHEST.get(), ModBlocks.CHAOS_CHEST.get());
        m_206424_(BlockTags.f_144284_).m_255245_(ModBlocks.DIMENSIONAL_AUGMENTOR.get());

        // Only material kinds 5 and 14..16 go into this tag
        for (var m : RealityMaterials.ALL) {
            // Worked cases: kind 5 is kept because the first test is false. Kind 15 fails the
            // first test but lies inside 14..16, so it is also kept. Kinds 13 and 17 reach
            // continue and stay out of f_144274_.
            if (m.kind() != 5 && (m.kind() < 14 || m.kind() > 16)) {
                continue;
            }
            m_206424_(BlockTags.f_144274_).m_255245_(m.block().get());
        }
        // Soil materials are shovel-mineable, everything else pickaxe-mineable
        for (var m : RealityMaterials.ALL) {
            // Each material lands in exactly one of f_144282_ or f_144283_, chosen by isSoil(kind)
            // alone, whether or not the loop above also put it in f_144274_.
            m_206424_(!RealityMaterials.isSoil(m.kind()) ? BlockTags.f_144282_ : BlockTags.f_144283_)
                    .m_255245_(m.block().get());
        }

        m_206424_(BlockTags.f_144282_).m_255179_(
                ModBlocks.CHAOTIC_REFINER.get(),
                ModBlocks.CHAOTIC_EXTRACTOR.get(), ModBlocks.CRUSHER.get(),
                ModBlocks.VOID_CRUSHER.get(), ModBlocks.WIREMILL.get(),
                ModBlocks.VOID_WIREMILL.get(), ModBlocks.LATHE.get(),
                ModBlocks.VOID_LATHE.get(), ModBlocks.BASIC_COMPRESSOR.get(),
                ModBlocks.VOID_COMPRESSOR.get());
        // Deposits are added one call at a time; the DARKLIGHT_GEODE, NOVA_HEART and ZENITH_PRISM
        // deposits are also listed in the Mekanism miner tag at the end.
        m_206424_(BlockTags.f_144282_).m_255245_(ModBlocks.UNSTABLE_MATTER_DEPOSIT.get());
        m_206424_(BlockTags.f_144282_).m_255245_(ModBlocks.STABILIZED_CRYSTAL_DEPOSIT.get());
        m_206424_(BlockTags.f_144282_).m_255245_(ModBlocks.VOID_PEARL_DEPOSIT.get());
        m_206424_(BlockTags.f_144282_).m_255245_(ModBlocks.SOLARITE_DEPOSIT.get());
        m_206424_(BlockTags.f_144282_).m_255245_(ModBlocks.DUALITY_CRYSTAL_DEPOSIT.get());
        m_206424_(BlockTags.f_144282_).m_255245_(ModBlocks.DARKLIGHT_GEODE_DEPOSIT.get());
        m_206424_(BlockTags.f_144282_).m_255245_(ModBlocks.NOVA_HEART_DEPOSIT.get());
        m_206424_(BlockTags.f_144282_).m_255245_(ModBlocks.ZENITH_PRISM_DEPOSIT.get());
        // Three of these blocks, UNSTABLE_BLOCK and the unstable and stable particle ores, also go
        // into f_144284_ below, while DARKLIGHT_ORE and ZENITH_CRYSTAL_BLOCK get mod-defined tool
        // tags instead.
        m_206424_(BlockTags.f_144282_).m_255179_(
                ModBlocks.UNSTABLE_BLOCK.get(),
                ModBlocks.UNSTABLE_PARTICLE_ORE.get(), ModBlocks.STABLE_PARTICLE_ORE.get(),
                ModBlocks.DARKLIGHT_ORE.get(), ModBlocks.VOID_REFINER.get(),
                ModBlocks.BASIC_REFINER.get(), ModBlocks.STELLAR_REFINER.get(),
                ModBlocks.DARKLIGHT_REFINER.get(), ModBlocks.NOVA_REFINER.get(),
                ModBlocks.ZENITH_REFINER.get(), ModBlocks.VOID_STATION.get(),
                ModBlocks.STELLAR_GENERATOR.get(), ModBlocks.DARKLIGHT_GENERATOR.get(),
                ModBlocks.BASIC_CABLE.get(), ModBlocks.VOID_CABLE.get(),
                ModBlocks.DARKLIGHT_CABLE.get(), ModBlocks.NOVA_CABLE.get(),
                ModBlocks.ZENITH_CABLE.get(), ModBlocks.CHAOS_CABLE.get(),
                ModBlocks.VOID_TRANSPORTER_CABLE.get(), ModBlocks.ZENITH_CRYSTAL_BLOCK.get(),
                ModBlocks.MACHINE_CASING.get(), ModBlocks.MACHINE_CONTROLLER.get(),
                ModBlocks.DIMENSIONAL_ANCHOR.get(), ModBlocks.BASIC_BATTERY.get(),
                ModBlocks.VOID_BATTERY.get(), ModBlocks.BASIC_TRANSPORTER_CABLE.get(),
                ModBlocks.DARKLIGHT_TRANSPORTER_CABLE.get(), ModBlocks.NOVA_TRANSPORTER_CABLE.get(),
                ModBlocks.ZENITH_TRANSPORTER_CABLE.get(), ModBlocks.CHAOS_TRANSPORTER_CABLE.get(),
                ModBlocks.STELLAR_BATTERY.get(), ModBlocks.DARKLIGHT_BATTERY.get(),
                ModBlocks.NOVA_BATTERY.get(), ModBlocks.ZENITH_BATTERY.get(),
                ModBlocks.NOVA_REACTOR_CONTROLLER.get(), ModBlocks.NOVA_REACTOR_CORE.get(),
                ModBlocks.NOVA_FUEL_ROD.get(), ModBlocks.NOVA_COOLANT_CHANNEL.get(),
                ModBlocks.NOVA_CONTROL_ROD.get(), ModBlocks.NOVA_REACTOR_ENERGY_PORT.get(),
                ModBlocks.NOVA_REACTOR_ITEM_PORT.get(), ModBlocks.BASIC_COAL_GENERATOR.get(),
                ModBlocks.ZENITH_ACCELERATOR.get(), ModBlocks.ZENITH_ACCELERATOR_CURVE.get(),
                ModBlocks.ZENITH_ACCELERATOR_INPUT.get(), ModBlocks.CENTER_ACCELERATOR_ROD.get(),
                ModBlocks.BASIC_EXTRACTOR.get(), ModBlocks.VOID_EXTRACTOR.get(),
                ModBlocks.DARKLIGHT_EXTRACTOR.get(), ModBlocks.NOVA_EXTRACTOR.get(),
                ModBlocks.ZENITH_EXTRACTOR.get(), ModBlocks.ORBITAL_DEFLECTOR.get(),
                ModBlocks.REALITY_EXTRACTOR.get(), ModBlocks.CHAOS_CUBE.get(),
                ModBlocks.VOID_COAL_GENERATOR.get());
        // Touching a tag without adding entries still makes sure its file is generated
        m_206424_(BlockTags.f_144285_);
        // GATEWAY_FRAME and GATEWAY_TERMINAL appear only in this tag within the method and get no
        // f_144282_ entry.
        m_206424_(BlockTags.f_144284_).m_255179_(
                ModBlocks.UNSTABLE_BLOCK.get(),
                ModBlocks.UNSTABLE_PARTICLE_ORE.get(), ModBlocks.GATEWAY_FRAME.get(),
                ModBlocks.GATEWAY_TERMINAL.get(), ModBlocks.STABLE_PARTICLE_ORE.get());
        // Of the eight tool-tier tags requested from here on, six receive no blocks and still get
        // their files written. DARKLIGHT_ORE in NEEDS_DUALITY_TOOL and ZENITH_CRYSTAL_BLOCK in
        // NEEDS_NOVA_TOOL are their only entries.
        m_206424_(ModTags.NEEDS_UNSTABLE_TOOL);
        m_206424_(ModTags.NEEDS_STABLE_TOOL);
        m_206424_(BlockTags.f_144286_);
        m_206424_(Tags.Blocks.NEEDS_NETHERITE_TOOL);
        m_206424_(ModTags.NEEDS_DUALITY_TOOL).m_255245_(ModBlocks.DARKLIGHT_ORE.get());
        m_206424_(ModTags.NEEDS_DARKLIGHT_TOOL);
        m_206424_(ModTags.NEEDS_NOVA_TOOL).m_255245_(ModBlocks.ZENITH_CRYSTAL_BLOCK.get());
        m_206424_(ModTags.NEEDS_ZENITH_TOOL);

        // Keep Mekanism's digital miner away from these blocks
        m_206424_(MEKANISM_MINER_BLACKLIST).m_255179_(
                ModBlocks.DARKLIGHT_GEODE_DEPOSIT.get(),
                ModBlocks.NOVA_HEART_DEPOSIT.get(), ModBlocks.ZENITH_PRISM_DEPOSIT.get(),
                ModBlocks.DARKLIGHT_ORE.get(), ModBlocks.ZENITH_CRYSTAL_BLOCK.get());
    }

    /**
     * Built from a plain ResourceLocation in the block registry, so nothing here refers to a
     * Mekanism class and generation needs no Mekanism dependency.
     */
    private static final TagKey<Block> MEKANISM_MINER_BLACKLIST =
            TagKey.m_203882_(Registries.f_256747_,
                    new ResourceLocation("mekanism", "miner_blacklist"));
}
