// Stand-in for Forge's net.minecraftforge.common.Tags, written from chaosmod's calls.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class Tags
{
    public static class Blocks
    {
        public static final TagKey<Block> ORES = tag("ores");
        public static final TagKey<Block> NEEDS_NETHERITE_TOOL = tag("needs_netherite_tool");

        private static TagKey<Block> tag(String name)
        {
            return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", name));
        }
    }

    public static class Items
    {
        public static final TagKey<Item> GLASS = tag("glass");

        private static TagKey<Item> tag(String name)
        {
            return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", name));
        }
    }
}
