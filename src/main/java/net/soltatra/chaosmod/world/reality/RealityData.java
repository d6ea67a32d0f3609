/*
 * Mutable record of one reality's tier, sun count, core state, sky type, costs and target
 * position, written to and read from NBT. load recomputes both energy costs from the saved tier
 * through RealityTier, so the stored openCost and maintainCost are written but not read back.
 */
package net.soltatra.chaosmod.world.reality;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class RealityData {
    public int id;
    public int tier;
    public int sunCount;
    public int coreType;
    public boolean coreExtracted;
    public int openCost;
    public int maintainCost;
    public int skyType;
    public BlockPos targetPos;

    public RealityData(int id, int tier, int sunCount, int coreType, boolean coreExtracted, int openCost, int maintainCost, int skyType, BlockPos targetPos) {
        this.id = id;
        this.tier = tier;
        this.sunCount = sunCount;
        this.coreType = coreType;
        this.coreExtracted = coreExtracted;
        this.openCost = openCost;
        this.maintainCost = maintainCost;
        this.skyType = skyType;
        this.targetPos = targetPos;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("id", id);
        tag.m_128405_("tier", tier);
        tag.m_128405_("sunCount", sunCount);
        tag.m_128405_("coreType", coreType);
        tag.m_128379_("coreExtracted", coreExtracted);
        tag.m_128405_("openCost", openCost);
        tag.m_128405_("maintainCost", maintainCost);
        tag.m_128405_("skyType", skyType);
        // The target is stored twice: packed into one long, and as separate X, Y and Z ints.
        tag.m_128356_("targetPos", targetPos.m_121878_());
        tag.m_128405_("targetX", targetPos.m_123341_());
        tag.m_128405_("targetY", targetPos.m_123342_());
        tag.m_128405_("targetZ", targetPos.m_123343_());
        return tag;
    }

    public static RealityData load(CompoundTag tag) {
        int tier = tag.m_128451_("tier");
        // The separate coordinates win when targetX exists. Tags that hold only the packed long
        // still load through the unpacking path.
        BlockPos targetPos = tag.m_128441_("targetX") ? new BlockPos(tag.m_128451_("targetX"), tag.m_128451_("targetY"), tag.m_128451_("targetZ")) : BlockPos.m_122022_(tag.m_128454_("targetPos"));
        return new RealityData(tag.m_128451_("id"), tier, tag.m_128451_("sunCount"), tag.m_128451_("coreType"), tag.m_128471_("coreExtracted"), RealityTier.getOpenEnergyCost(tier), RealityTier.getMaintainEnergyCost(tier), tag.m_128451_("skyType"), targetPos);
    }
}
