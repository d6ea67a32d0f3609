// Stand-in for Minecraft's net.minecraft.world.item.crafting.CookingBookCategory, written from chaosmod's calls.
package net.minecraft.world.item.crafting;

/**
 * Unlike Minecraft's, this enum is not StringRepresentable and has no CODEC.
 */
public enum CookingBookCategory
{
    FOOD("food"),
    BLOCKS("blocks"),
    MISC("misc");

    private final String name;

    CookingBookCategory(String name)
    {
        this.name = name;
    }

    /** getSerializedName */
    public String m_7912_()
    {
        return name;
    }

    static CookingBookCategory byName(String name)
    {
        for (CookingBookCategory category : values())
        {
            if (category.name.equals(name))
            {
                return category;
            }
        }
        return MISC;
    }
}
