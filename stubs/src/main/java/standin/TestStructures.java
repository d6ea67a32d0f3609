// Stand-in host part: game-test structure templates (Minecraft's StructureTemplate loading), written from chaosmod's calls.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Prepares a game test's area: clears it to air and places the template's blocks (and block entity data) if
 * {@code data/<ns>/structures/<path>.nbt} (gzip NBT) or {@code .snbt} is on the classpath. Without a template file
 * the area is an empty box of {@link #DEFAULT_SIZE}.
 */
public final class TestStructures
{
    public static final Vec3i DEFAULT_SIZE = new Vec3i(16, 16, 16);

    private TestStructures()
    {
    }

    public static Vec3i prepare(ServerLevel level, BlockPos origin, String templateId)
    {
        CompoundTag template = load(new ResourceLocation(templateId));
        Vec3i size = DEFAULT_SIZE;
        if (template != null)
        {
            ListTag sizeTag = template.m_128437_("size", 3);
            size = new Vec3i(sizeTag.m_128763_(0), sizeTag.m_128763_(1), sizeTag.m_128763_(2));
        }
        // Vanilla forces the structure's chunks, and a forced ticket keeps the chunks within two of them loaded too.
        for (int cx = (origin.m_123341_() >> 4) - 2; cx <= ((origin.m_123341_() + size.m_123341_() - 1) >> 4) + 2; cx++)
        {
            for (int cz = (origin.m_123343_() >> 4) - 2; cz <= ((origin.m_123343_() + size.m_123343_() - 1) >> 4) + 2; cz++)
            {
                level.m_6325_(cx, cz);
            }
        }
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int x = 0; x < size.m_123341_(); x++)
        {
            for (int y = 0; y < size.m_123342_(); y++)
            {
                for (int z = 0; z < size.m_123343_(); z++)
                {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    if (!level.m_8055_(pos).m_60795_())
                    {
                        level.m_7731_(pos, air, 2);
                    }
                }
            }
        }
        // Only blocks and their block entity data are placed; the template's "entities" list is
        // never read, while vanilla's StructureTemplate can spawn a template's entities when it
        // places it.
        if (template != null)
        {
            place(level, origin, template);
        }
        return size;
    }

    private static void place(ServerLevel level, BlockPos origin, CompoundTag template)
    {
        ListTag paletteTag = template.m_128437_("palette", 10);
        BlockState[] palette = new BlockState[paletteTag.size()];
        for (int i = 0; i < palette.length; i++)
        {
            palette[i] = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), paletteTag.m_128728_(i));
        }
        // Only the single "palette" list is read here, whereas vanilla's StructureTemplate also
        // accepts a "palettes" list of alternative palettes and places with one of those when it
        // is present.
        ListTag blocks = template.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++)
        {
            CompoundTag block = blocks.m_128728_(i);
            ListTag posTag = block.m_128437_("pos", 3);
            BlockPos pos = origin.m_7918_(posTag.m_128763_(0), posTag.m_128763_(1), posTag.m_128763_(2));
            level.m_7731_(pos, palette[block.m_128451_("state")], 2);
            if (block.m_128441_("nbt"))
            {
                BlockEntity blockEntity = level.m_7702_(pos);
                if (blockEntity != null)
                {
                    CompoundTag data = block.m_128469_("nbt").m_6426_();
                    data.m_128405_("x", pos.m_123341_());
                    data.m_128405_("y", pos.m_123342_());
                    data.m_128405_("z", pos.m_123343_());
                    blockEntity.m_142466_(data);
                }
            }
        }
    }

    /** The template's NBT, or null when no file for it is on the classpath. */
    public static CompoundTag load(ResourceLocation id)
    {
        String base = "data/" + id.m_135827_() + "/structures/" + id.m_135815_();
        try
        {
            URL nbt = DataPacks.find(base + ".nbt");
            if (nbt != null)
            {
                try (InputStream in = nbt.openStream())
                {
                    return NbtIo.m_128939_(in);
                }
            }
            URL snbt = DataPacks.find(base + ".snbt");
            if (snbt != null)
            {
                try (InputStream in = snbt.openStream())
                {
                    return TagParser.m_129359_(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        catch (IOException | RuntimeException e)
        {
            throw new IllegalStateException("Cannot read structure " + id + ": " + e, e);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot parse structure " + id + ": " + e, e);
        }
        return null;
    }
}
