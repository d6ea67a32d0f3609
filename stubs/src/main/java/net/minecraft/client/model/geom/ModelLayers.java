// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayers, written from chaosmod's calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers
{
    /** ZOMBIE_INNER_ARMOR, ZOMBIE_OUTER_ARMOR */
    public static final ModelLayerLocation f_171226_ = armor("zombie", "inner_armor");
    public static final ModelLayerLocation f_171227_ = armor("zombie", "outer_armor");
    /** SKELETON_INNER_ARMOR, SKELETON_OUTER_ARMOR */
    public static final ModelLayerLocation f_171238_ = armor("skeleton", "inner_armor");
    public static final ModelLayerLocation f_171239_ = armor("skeleton", "outer_armor");
    public static final ModelLayerLocation ZOMBIE = main("zombie");
    public static final ModelLayerLocation SKELETON = main("skeleton");
    public static final ModelLayerLocation CREEPER = main("creeper");
    public static final ModelLayerLocation SPIDER = main("spider");
    public static final ModelLayerLocation ENDER_DRAGON = main("ender_dragon");

    /**
     * Minecraft's ModelLayers also adds each location to its set of known layers and throws on a
     * duplicate; main and armor here only build the location.
     */
    private static ModelLayerLocation main(String name)
    {
        return new ModelLayerLocation(new ResourceLocation("minecraft", name), "main");
    }

    private static ModelLayerLocation armor(String name, String layer)
    {
        return new ModelLayerLocation(new ResourceLocation("minecraft", name), layer);
    }
}
