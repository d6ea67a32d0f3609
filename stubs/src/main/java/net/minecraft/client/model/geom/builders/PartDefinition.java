// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.PartDefinition, written from chaosmod's calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition
{
    private final List<CubeListBuilder.CubeDefinition> cubes;
    private final PartPose partPose;
    /**
     * Children keep insertion order, so bake and render visit them in the order they were added;
     * Minecraft keeps them in a HashMap, so its order follows the names' hashes.
     */
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.CubeDefinition> cubes, PartPose partPose)
    {
        this.cubes = cubes;
        this.partPose = partPose;
    }

    /** addOrReplaceChild */
    public PartDefinition m_171599_(String name, CubeListBuilder builder, PartPose pose)
    {
        PartDefinition child = new PartDefinition(builder.m_171557_(), pose);
        PartDefinition old = children.put(name, child);
        if (old != null)
        {
            child.children.putAll(old.children);
        }
        return child;
    }

    /** getChild */
    public PartDefinition m_171597_(String name)
    {
        return children.get(name);
    }

    /** bake */
    public ModelPart m_171583_(int textureWidth, int textureHeight)
    {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        for (Map.Entry<String, PartDefinition> entry : children.entrySet())
        {
            baked.put(entry.getKey(), entry.getValue().m_171583_(textureWidth, textureHeight));
        }
        List<ModelPart.Cube> bakedCubes = new ArrayList<>();
        for (CubeListBuilder.CubeDefinition cube : cubes)
        {
            bakedCubes.add(new ModelPart.Cube(cube.texU(), cube.texV(), cube.x(), cube.y(), cube.z(), cube.width(), cube.height(),
                    cube.depth(), cube.grow().growX, cube.grow().growY, cube.grow().growZ, cube.mirror(), textureWidth, textureHeight));
        }
        ModelPart part = new ModelPart(bakedCubes, baked);
        part.m_233560_(partPose);
        part.m_171322_(partPose);
        return part;
    }
}
