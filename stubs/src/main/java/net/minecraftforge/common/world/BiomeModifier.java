// Stand-in for Forge's net.minecraftforge.common.world.BiomeModifier, written from chaosmod's calls.
package net.minecraftforge.common.world;

import com.google.gson.JsonObject;

/** A data-driven change to biomes; the stand-in host applies the JSON form (data/<ns>/forge/biome_modifier). */
public interface BiomeModifier
{
    /** The JSON this modifier is saved as (type + fields), as Forge's codecs write it. */
    JsonObject standinToJson();
}
