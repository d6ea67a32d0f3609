// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries, written from chaosmod's calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;

/** The built-in registries: the same stores as {@link ForgeRegistries} (SRG and Mojang names alike). */
public final class BuiltInRegistries
{
    public static final Registry<Block> f_256975_ = RegistryManager.get(ForgeRegistries.Keys.BLOCKS);
    public static final Registry<Block> BLOCK = f_256975_;
    public static final Registry<Item> f_257033_ = RegistryManager.get(ForgeRegistries.Keys.ITEMS);
    public static final Registry<Item> ITEM = f_257033_;

    private BuiltInRegistries()
    {
    }
}
