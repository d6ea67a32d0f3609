// Stand-in for Minecraft's net.minecraft.data.recipes.RecipeCategory, written from chaosmod's calls.
package net.minecraft.data.recipes;

import net.minecraft.world.item.crafting.CraftingBookCategory;

public enum RecipeCategory
{
    BUILDING_BLOCKS("building_blocks"),
    DECORATIONS("decorations"),
    REDSTONE("redstone"),
    TRANSPORTATION("transportation"),
    TOOLS("tools"),
    COMBAT("combat"),
    FOOD("food"),
    BREWING("brewing"),
    MISC("misc");

    private final String recipeFolderName;

    RecipeCategory(String recipeFolderName)
    {
        this.recipeFolderName = recipeFolderName;
    }

    /** getFolderName */
    public String m_247710_()
    {
        return recipeFolderName;
    }

    /** The crafting book category vanilla's builders derive from it. */
    CraftingBookCategory standinCrafting()
    {
        // Vanilla's enum has no such method; there, the crafting recipe builders choose the book
        // category themselves.
        switch (this)
        {
            case BUILDING_BLOCKS: return CraftingBookCategory.BUILDING;
            case TOOLS:
            case COMBAT: return CraftingBookCategory.EQUIPMENT;
            case REDSTONE: return CraftingBookCategory.REDSTONE;
            default: return CraftingBookCategory.MISC;
        }
    }
}
