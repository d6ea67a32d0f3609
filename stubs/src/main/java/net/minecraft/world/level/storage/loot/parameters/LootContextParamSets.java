// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParamSets, written from chaosmod's calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/**
 * TOOL is only optional in this stub's block set; Minecraft's block set requires it.
 */
public class LootContextParamSets
{
    /** ENTITY */
    public static final LootContextParamSet f_81415_ = new LootContextParamSet("entity",
        Set.of(LootContextParams.f_81455_, LootContextParams.f_81460_, LootContextParams.f_81457_),
        Set.of(LootContextParams.f_81458_, LootContextParams.f_81459_, LootContextParams.f_81456_));
    /** BLOCK */
    public static final LootContextParamSet f_81421_ = new LootContextParamSet("block",
        Set.of(LootContextParams.f_81461_, LootContextParams.f_81460_),
        Set.of(LootContextParams.f_81463_, LootContextParams.f_81455_, LootContextParams.f_81462_, LootContextParams.f_81464_));
}
