/*
 * Game tests for the reality materials and for the feature that decides which material replaces a
 * host block. The first test checks the registered list as a whole and then each material's item,
 * mining tag and loot table. The second checks that six vanilla blocks are kept, that stone across
 * a sampled grid yields the rock kinds, that the patch value splits that grid into plain and
 * colored areas, and that dirt, sand and gravel map to their own kind ranges. Fixed seeds make
 * every result repeatable.
 */
package net.soltatra.chaosmod.world.reality;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.worldgen.feature.RealityMaterialsFeature;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class RealityMaterialsGameTests {

    @GameTest(m_177046_ = "control_test")
    public static void registeredGeology(GameTestHelper helper) {
        // 162 is 18 × 9, matching the message.
        helper.m_246336_(RealityMaterials.ALL.size() == 162, "Eighteen materials for each of nine tiers");
        for (RealityMaterials.Material material : RealityMaterials.ALL) {
            Block block = material.block().get();
            helper.m_246336_(block.m_5456_() != Items.f_41852_, "Material has a collectible item");
            // Soil kinds must carry one tag and every other kind the other, so the expected tag
            // follows isSoil for each material.
            helper.m_246336_(block.m_49966_().m_204336_(RealityMaterials.isSoil(material.kind())
                    ? BlockTags.f_144283_ : BlockTags.f_144282_),
                    "Correct mining tool tag loaded");
            // The loot table looked up by the block's loot id must not be the shared
            // LootTable.f_79105_ constant.
            helper.m_246336_(helper.m_177100_().m_7654_().m_278653_().m_278676_(block.m_60589_()) != LootTable.f_79105_,
                    "Material loot is loaded");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void preservesVanillaAndVariesStrata(GameTestHelper helper) {
        for (Block block : new Block[]{Blocks.f_50089_, Blocks.f_152468_, Blocks.f_50440_,
                Blocks.f_50752_, Blocks.f_49990_, Blocks.f_49999_}) {
            // A result of -1 means the host block is left unchanged.
            helper.m_246336_(RealityMaterialsFeature.kind(block.m_49966_(), 1234L, 0, 0, 0) == -1,
                    "Preserve ores, vegetation and protected blocks");
        }
        // One flag per kind, sized 18 to match the eighteen materials per tier.
        boolean[] seen = new boolean[18];
        int natural = 0;
        int colored = 0;
        // 64 × 64 = 4096 columns, so natural + colored is always 4096 and each side must exceed
        // 300.
        for (int x = -128; x < 128; x += 4) for (int z = -128; z < 128; z += 4) {
            if (RealityMaterialsFeature.patch(1234L, x, z) < 0.43D) natural++; else colored++;
            for (int y = -60; y < 300; y += 9) {
                // The kind is used directly as an index, so a stone host must give a value from 0
                // to 17 or the array access throws.
                seen[RealityMaterialsFeature.kind(Blocks.f_50069_.m_49966_(), 1234L, x, y, z)] = true;
            }
        }
        // Kinds 5, 6 and 7 are left out here because the checks below tie them to soil, sand and
        // gravel hosts; 14 to 17 are not required.
        for (int kind : new int[]{0, 1, 2, 3, 4, 8, 9, 10, 11, 12, 13}) helper.m_246336_(seen[kind], "All rock strata occur");
        helper.m_246336_(natural > 300 && colored > 300, "Broad colored and vanilla areas coexist");
        helper.m_246336_(RealityMaterialsFeature.kind(Blocks.f_50493_.m_49966_(), 0L, 0,0,0) >= 5, "Soil host");
        helper.m_246336_(RealityMaterialsFeature.kind(Blocks.f_49992_.m_49966_(), 0L, 0,0,0) >= 6, "Sand host");
        helper.m_246336_(RealityMaterialsFeature.kind(Blocks.f_49994_.m_49966_(), 0L, 0,0,0) == 7, "Gravel host");
        helper.m_177412_();
    }
}
