/*
 * Registers one block and one block item for every pairing of a tier name with a kind name, all
 * inside the class's static initializer, and records each pairing in a flat list for lookup and
 * colouring. The kind index decides a block's properties: soil kinds get one property set and
 * strength pair, other kinds another, some kinds get their own sound, and one kind gets a
 * per-state value of 7. Material records turn the per-tier colour arrays into tint colours,
 * darkening the base colour for some kinds.
 */
package net.soltatra.chaosmod.block;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.TierFireProtection;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.RegistryObject;

/**
 * The reality-craft material system. 9 tiers × 18 terrain kinds = 162
 * distinct block types, named {tier}_{kind}. Every tier has its own colour
 * palette, so each tier reads as a different material even where the
 * underlying kinds overlap.
 */
public final class RealityMaterials {
    /**
     * Order matters: a tier's position indexes PALETTE and ACCENT and sets its block of entries in
     * ALL.
     */
    public static final String[] TIERS = {"unstable", "stable", "void", "stellar", "duality", "darklight", "nova", "zenith", "chaos"};

    /**
     * Positions here are referenced by number in isSoil, in the sound choice and in the colour
     * factors, so reordering or inserting kinds changes those behaviours.
     */
    public static final String[] KINDS = {
            "strata_stone", "weathered_stone", "banded_stone", "crystal_matrix", "glowing_stone",
            "reality_loam", "mineral_sand", "mineral_gravel",
            "slate", "porous_stone", "marbled_stone", "cracked_stone", "crystal_schist",
            "dense_stone", "mineral_clay",
            "silt", "pebbled_soil", "crystal_sand"
    };

    // tier base colour / accent
    private static final int[] PALETTE = {
            11561948, 6450141, 7500934, 15190362, 10056659,
            12872382, 6669767, 14082792, 12011340
    };
    /**
     * Both colour arrays are indexed by tier, so each must have one entry per name in TIERS.
     */
    private static final int[] ACCENT = {
            15581695, 11652351, 13950951, 16773549, 14997244,
            15909354, 12711141, 16777215, 16290674
    };

    /**
     * Kinds 5 to 7 and every index from 14 up count as soil, which covers the last four kinds.
     */
    public static boolean isSoil(int kind) {
        return (kind >= 5 && kind <= 7) || kind >= 14;
    }

    /** All registered materials, index = tier * KINDS.length + kind. */
    public static final List<Material> ALL = new ArrayList<>();

    /**
     * Calling any static member runs the static initializer below once, so this empty call is
     * enough to make every block and item register.
     */
    public static void init() { /* class-load side effects register everything */ }

    static {
        // Tier-major order keeps each list position equal to tier * KINDS.length + kind.
        for (int tier = 0; tier < TIERS.length; tier++) {
            for (int kind = 0; kind < KINDS.length; kind++) {
                // The lambda below may only capture an effectively final local, so the loop
                // counter is copied here.
                final int kindIndex = kind;
                String id = TIERS[tier] + "_" + KINDS[kind];
                // The supplier runs later, when the register creates the block, so isSoil and the
                // sound choice are evaluated then.
                RegistryObject<Block> block = ModBlocks.BLOCKS.register(id, () -> {
                    // Kinds 3 and 4 share one sound, kinds 6 and 7 another, kind 5 a third, and
                    // all other kinds fall through to the last.
                    BlockBehaviour.Properties props = BlockBehaviour.Properties
                            .m_60926_(isSoil(kindIndex) ? Blocks.f_50493_ : Blocks.f_50069_)
                            .m_60913_(isSoil(kindIndex) ? 0.8F : 2.5F, isSoil(kindIndex) ? 1.5F : 6.0F)
                            .m_60918_(kindIndex == 3 || kindIndex == 4 ? SoundType.f_154654_
                                    : kindIndex == 6 || kindIndex == 7 ? SoundType.f_56739_
                                    : kindIndex == 5 ? SoundType.f_154672_
                                    : SoundType.f_56742_);
                    if (!isSoil(kindIndex)) {
                        props.m_60999_(); // needs the correct tool to drop
                    }
                    if (kindIndex == 4) {
                        props.m_60953_(state -> 7);
                    }
                    return new Block(props);
                });
                // The item reuses the block's id, and block.get() sits inside the supplier so it
                // is only resolved once the item is actually built.
                ModItems.ITEMS.register(id, () -> new BlockItem(block.get(), TierFireProtection.properties(id)));
                // This add runs in the same loop order, which is what makes the index formula in
                // get and ALL's comment hold.
                ALL.add(new Material(tier, kind, block));
            }
        }
    }

    /**
     * For example, tier 2 and kind 3 read entry 2 * 18 + 3 = 39.
     */
    public static Block get(int tier, int kind) {
        return ALL.get(tier * KINDS.length + kind).block().get();
    }

    public record Material(int tier, int kind, RegistryObject<Block> block) {
        /** Tint 1 is the tier's accent colour; any other tint is the base colour, shaded per kind. */
        public int color(int tint) {
            if (tint == 1) {
                return ACCENT[tier];
            }
            int base = PALETTE[tier];
            // Only kinds 1, 2, 5 and 7 are darkened; every other kind keeps the base colour
            // unchanged.
            double factor = kind == 1 ? 0.78 : kind == 2 ? 0.88 : kind == 5 ? 0.64 : kind == 7 ? 0.83 : 1.0;
            // Each 8-bit channel is scaled and truncated on its own; for example, a channel of 200
            // with factor 0.78 becomes 156. Because no factor exceeds 1, no channel can overflow
            // into its neighbour.
            return (((int) (((base >> 16) & 0xFF) * factor)) << 16)
                    | (((int) (((base >> 8) & 0xFF) * factor)) << 8)
                    | ((int) ((base & 0xFF) * factor));
        }
    }
}
