// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingBookCategory, written from chaosmod's calls.
package net.minecraft.world.item.crafting;

/**
 * Unlike Minecraft's, this enum is not StringRepresentable and has no CODEC.
 */
public enum CraftingBookCategory
{
    BUILDING("building"),
    REDSTONE("redstone"),
    EQUIPMENT("equipment"),
    MISC("misc");

    private final String name;

    CraftingBookCategory(String name)
    {
        this.name = name;
    }

    /** getSerializedName */
    public String m_7912_()
    {
        return name;
    }

    static CraftingBookCategory byName(String name)
    {
        for (CraftingBookCategory category : values())
        {
            if (category.name.equals(name))
            {
                return category;
            }
        }
        return MISC;
    }
}
