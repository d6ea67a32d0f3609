package net.soltatra.chaosmod.zenith;

import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.world.item.Item;

/**
 * The retired single-block accelerator parts that the Zenith Accelerator replaced. They stay
 * registered so old worlds load, are hidden from JEI and convert into their zenith block.
 */
public final class LegacyAccelerator
{
    private LegacyAccelerator()
    {
    }

    /**
     * Valid once the item registry has fired. The order pairs with the replacements in
     * LegacyAcceleratorRecipes: centre rod, input, straight segment, curve.
     */
    public static List<Item> items()
    {
        return List.of(
                ModItems.CENTER_ACCELERATOR_ROD.get(),
                Item.m_41439_(ModBlocks.ZENITH_ACCELERATOR_INPUT.get()),
                Item.m_41439_(ModBlocks.ZENITH_ACCELERATOR.get()),
                Item.m_41439_(ModBlocks.ZENITH_ACCELERATOR_CURVE.get()));
    }
}
