// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData, written from chaosmod's calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/**
 * Data kept with a level (DimensionDataStorage). The host calls m_7176_ to write it; its base
 * body calls save(tag), whose base body writes nothing - subclasses override either name.
 */
public abstract class SavedData
{
    private boolean dirty;

    /** Host calls this name. */
    public CompoundTag m_7176_(CompoundTag tag) { return save(tag); }
    public CompoundTag save(CompoundTag tag) { return tag; }

    public void setDirty() { setDirty(true); }
    public void m_77762_() { setDirty(); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public void m_77760_(boolean dirty) { setDirty(dirty); }

    public boolean isDirty() { return dirty; }
    public boolean m_77764_() { return isDirty(); }
}
