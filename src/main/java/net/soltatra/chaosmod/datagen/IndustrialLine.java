package net.soltatra.chaosmod.datagen;

import net.soltatra.chaosmod.industrial.IndustrialFamily;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** One industrial machine line: its family and the items and pattern rows its recipes use. */
record IndustrialLine(
        IndustrialFamily family,
        Ingredient monoblock,
        ItemLike terminal,
        ItemLike baseCore,
        ItemLike baseChamber,
        String coreRow,
        String chamberRow
) {}
