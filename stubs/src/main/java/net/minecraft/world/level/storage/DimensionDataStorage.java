// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage, written from chaosmod's calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The SavedData of one level by name. Kept in memory; when the level has a data folder, each
 * entry is read from <name>.dat on first use and written back by save() when dirty.
 */
public class DimensionDataStorage
{
    private final Map<String, SavedData> cache = new HashMap<>();
    @Nullable private final Path dataFolder;

    public DimensionDataStorage(@Nullable Path dataFolder)
    {
        this.dataFolder = dataFolder;
    }

    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> loader, Supplier<T> factory, String name)
    {
        T existing = get(loader, name);
        if (existing != null) return existing;
        T made = factory.get();
        set(name, made);
        return made;
    }
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) { return computeIfAbsent(loader, factory, name); }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(Function<CompoundTag, T> loader, String name)
    {
        SavedData d = cache.get(name);
        if (d == null && !cache.containsKey(name))
        {
            CompoundTag tag = readTag(name);
            // Only a found file is cached, so a missing file is checked again on each call;
            // Minecraft caches the miss too, and upgrades the tag by its DataVersion, which this
            // stub skips.
            if (tag != null)
            {
                d = loader.apply(tag.getCompound("data"));
                cache.put(name, d);
            }
        }
        return (T) d;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty entry (to disk when there is a data folder) and clears its dirty flag. */
    public void save()
    {
        for (Map.Entry<String, SavedData> e : cache.entrySet())
        {
            SavedData d = e.getValue();
            if (d == null || !d.isDirty()) continue;
            CompoundTag wrapper = new CompoundTag();
            wrapper.put("data", d.m_7176_(new CompoundTag()));
            wrapper.putInt("DataVersion", 3465);
            if (dataFolder != null)
            {
                try
                {
                    Files.createDirectories(dataFolder);
                    try (OutputStream out = Files.newOutputStream(dataFolder.resolve(e.getKey() + ".dat")))
                    {
                        NbtIo.m_128947_(wrapper, out);
                    }
                }
                catch (IOException ex)
                {
                    // Throws here; Minecraft logs a failed save and goes on.
                    throw new java.io.UncheckedIOException("Could not save data " + e.getKey(), ex);
                }
            }
            d.setDirty(false);
        }
    }

    @Nullable
    private CompoundTag readTag(String name)
    {
        if (dataFolder == null) return null;
        Path file = dataFolder.resolve(name + ".dat");
        if (!Files.isRegularFile(file)) return null;
        try (InputStream in = Files.newInputStream(file))
        {
            return NbtIo.m_128939_(in);
        }
        catch (IOException ex)
        {
            // Minecraft logs a failed read and returns null instead.
            throw new java.io.UncheckedIOException("Could not read data " + name, ex);
        }
    }
}
