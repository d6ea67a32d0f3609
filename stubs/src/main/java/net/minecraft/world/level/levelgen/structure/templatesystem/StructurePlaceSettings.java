// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings, written from chaosmod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings
{
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.f_121853_;

    /** setRotation */
    public StructurePlaceSettings m_74379_(Rotation rotation)
    {
        this.rotation = rotation;
        return this;
    }

    /** setRotationPivot */
    public StructurePlaceSettings m_74385_(BlockPos pivot)
    {
        this.rotationPivot = pivot;
        return this;
    }

    /** getRotation */
    public Rotation m_74404_()
    {
        return rotation;
    }

    /** getRotationPivot */
    public BlockPos m_74407_()
    {
        return rotationPivot;
    }
}
