// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor, written from chaosmod's calls.
package net.minecraft.world.level.material;

/** A map colour: an id and an RGB value. */
public class MapColor
{
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor COLOR_PURPLE = new MapColor(24, 0x7F3FB2);
    public static final MapColor f_283808_ = NONE;
    public static final MapColor f_283947_ = STONE;
    public static final MapColor f_283906_ = METAL;
    public static final MapColor f_283889_ = COLOR_PURPLE;

    public final int id;
    public final int col;

    private MapColor(int id, int col)
    {
        this.id = id;
        this.col = col;
    }
}
