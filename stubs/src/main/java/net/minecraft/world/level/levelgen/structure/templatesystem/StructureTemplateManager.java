// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager, written from chaosmod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import standin.TestStructures;

/** Templates from {@code data/<ns>/structures/<path>.nbt|.snbt} on the classpath; unknown ids give empty templates. */
public class StructureTemplateManager
{
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    /** getOrCreate */
    public StructureTemplate m_230359_(ResourceLocation id)
    {
        return m_230407_(id).orElseGet(() ->
        {
            StructureTemplate template = new StructureTemplate();
            templates.put(id, template);
            return template;
        });
    }

    /** get */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id)
    {
        StructureTemplate cached = templates.get(id);
        if (cached != null)
        {
            return Optional.of(cached);
        }
        CompoundTag tag = TestStructures.load(id);
        // A miss is not cached, so each lookup of an unknown id loads again; Minecraft also caches
        // the empty result.
        if (tag == null)
        {
            return Optional.empty();
        }
        StructureTemplate template = new StructureTemplate();
        template.standinLoad(tag);
        templates.put(id, template);
        return Optional.of(template);
    }
}
