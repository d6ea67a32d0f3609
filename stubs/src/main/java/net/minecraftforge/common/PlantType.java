// Stand-in for Forge's net.minecraftforge.common.PlantType, written from chaosmod's calls.
package net.minecraftforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The kind of ground a plant needs (named, one object per name). */
public final class PlantType
{
    private static final Map<String, PlantType> TYPES = new ConcurrentHashMap<>();

    public static final PlantType PLAINS = get("plains");
    public static final PlantType DESERT = get("desert");
    public static final PlantType BEACH = get("beach");
    public static final PlantType CAVE = get("cave");
    public static final PlantType WATER = get("water");
    public static final PlantType NETHER = get("nether");
    public static final PlantType CROP = get("crop");

    private final String name;

    private PlantType(String name)
    {
        this.name = name;
    }

    public static PlantType get(String name) { return TYPES.computeIfAbsent(name, PlantType::new); }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
