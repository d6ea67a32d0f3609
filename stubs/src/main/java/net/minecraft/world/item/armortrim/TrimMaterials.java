// Stand-in for Minecraft's net.minecraft.world.item.armortrim.TrimMaterials, written from chaosmod's calls.
package net.minecraft.world.item.armortrim;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The vanilla trim material keys; their item-model index runs 0.1 (quartz) .. 1.0 (amethyst). */
public final class TrimMaterials
{
    private static final ResourceKey<Registry<TrimMaterial>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("trim_material"));

    /** QUARTZ */
    public static final ResourceKey<TrimMaterial> f_265905_ = key("quartz");
    /** IRON */
    public static final ResourceKey<TrimMaterial> f_266000_ = key("iron");
    /** NETHERITE */
    public static final ResourceKey<TrimMaterial> f_265896_ = key("netherite");
    /** REDSTONE */
    public static final ResourceKey<TrimMaterial> f_265870_ = key("redstone");
    /** COPPER */
    public static final ResourceKey<TrimMaterial> f_265969_ = key("copper");
    /** GOLD */
    public static final ResourceKey<TrimMaterial> f_265937_ = key("gold");
    /** EMERALD */
    public static final ResourceKey<TrimMaterial> f_266071_ = key("emerald");
    /** DIAMOND */
    public static final ResourceKey<TrimMaterial> f_266027_ = key("diamond");
    /** LAPIS */
    public static final ResourceKey<TrimMaterial> f_265981_ = key("lapis");
    /** AMETHYST */
    public static final ResourceKey<TrimMaterial> f_265872_ = key("amethyst");

    private TrimMaterials()
    {
    }

    private static ResourceKey<TrimMaterial> key(String name)
    {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(name));
    }
}
