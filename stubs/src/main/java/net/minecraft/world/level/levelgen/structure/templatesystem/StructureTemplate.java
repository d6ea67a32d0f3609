// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate, written from chaosmod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A structure template read from structure NBT (size, palette, blocks with optional block entity nbt). */
public class StructureTemplate
{
    private Vec3i size = Vec3i.ZERO;
    private final List<BlockInfo> blocks = new ArrayList<>();

    private record BlockInfo(BlockPos pos, BlockState state, CompoundTag nbt)
    {
    }

    /** getSize */
    public Vec3i m_163801_()
    {
        return size;
    }

    public void standinLoad(CompoundTag tag)
    {
        blocks.clear();
        ListTag sizeTag = tag.m_128437_("size", 3);
        size = new Vec3i(sizeTag.m_128763_(0), sizeTag.m_128763_(1), sizeTag.m_128763_(2));
        // Only the palette list is read; unlike Minecraft, a palettes list and the template's
        // entities are ignored.
        ListTag paletteTag = tag.m_128437_("palette", 10);
        BlockState[] palette = new BlockState[paletteTag.size()];
        for (int i = 0; i < palette.length; i++)
        {
            palette[i] = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), paletteTag.m_128728_(i));
        }
        ListTag list = tag.m_128437_("blocks", 10);
        for (int i = 0; i < list.size(); i++)
        {
            CompoundTag block = list.m_128728_(i);
            ListTag pos = block.m_128437_("pos", 3);
            blocks.add(new BlockInfo(new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)),
                palette[block.m_128451_("state")], block.m_128441_("nbt") ? block.m_128469_("nbt") : null));
        }
    }

    /** calculateRelativePosition: rotate a template position around the settings' pivot. */
    public static BlockPos m_74593_(StructurePlaceSettings settings, BlockPos pos)
    {
        BlockPos pivot = settings.m_74407_();
        int px = pivot.m_123341_();
        int pz = pivot.m_123343_();
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        switch (settings.m_74404_())
        {
            case CLOCKWISE_90:
                return new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180:
                return new BlockPos(px + px - x, y, pz + pz - z);
            case COUNTERCLOCKWISE_90:
                return new BlockPos(px - pz + z, y, px + pz - x);
            default:
                return pos;
        }
    }

    /** placeInWorld: every block (rotated) at offset + relative position; block entities get their nbt. */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos offset, BlockPos pivotWorld, StructurePlaceSettings settings, RandomSource random, int flags)
    {
        // Unlike Minecraft, no processors, mirroring, bounding-box clipping or entity placement
        // happen here, and pivotWorld and random go unused.
        if (blocks.isEmpty())
        {
            return false;
        }
        Rotation rotation = settings.m_74404_();
        for (BlockInfo info : blocks)
        {
            BlockPos target = m_74593_(settings, info.pos()).m_121955_(offset);
            BlockState state = info.state().m_60717_(rotation);
            // Unlike Minecraft, a block carrying nbt is written directly, without first clearing
            // the old block entity.
            level.m_7731_(target, state, flags);
            if (info.nbt() != null)
            {
                BlockEntity blockEntity = level.m_7702_(target);
                if (blockEntity != null)
                {
                    CompoundTag data = info.nbt().m_6426_();
                    data.m_128405_("x", target.m_123341_());
                    data.m_128405_("y", target.m_123342_());
                    data.m_128405_("z", target.m_123343_());
                    blockEntity.m_142466_(data);
                    blockEntity.m_6596_();
                }
            }
        }
        return true;
    }
}
