package net.soltatra.chaosmod.util;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Block tags of the mod. NEEDS_<TIER>_TOOL holds the blocks that only a tool of that ModToolTiers
 * tier or better harvests; ModToolTiers hands each tier its tag and ModBlockTagGenerator fills
 * them.
 */
public final class ModTags
{
    public static final TagKey<Block> NEEDS_UNSTABLE_TOOL = block("needs_unstable_tool");
    public static final TagKey<Block> NEEDS_STABLE_TOOL = block("needs_stable_tool");
    public static final TagKey<Block> NEEDS_DUALITY_TOOL = block("needs_duality_tool");
    public static final TagKey<Block> NEEDS_DARKLIGHT_TOOL = block("needs_darklight_tool");
    public static final TagKey<Block> NEEDS_NOVA_TOOL = block("needs_nova_tool");
    public static final TagKey<Block> NEEDS_ZENITH_TOOL = block("needs_zenith_tool");

    private ModTags()
    {
    }

    private static TagKey<Block> block(String name)
    {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("chaosmod", name));
    }
}
