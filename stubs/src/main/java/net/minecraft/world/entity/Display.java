// Stand-in for Minecraft's net.minecraft.world.entity.Display, written from chaosmod's calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/**
 * Keeps render fields only as raw saved tags, with no synched data or rendering; vanilla decodes
 * and syncs them.
 */
public abstract class Display extends Entity
{
    /** The display's render fields (transformation, brightness, view_range...) kept as saved. */
    private CompoundTag renderData = new CompoundTag();

    protected Display(EntityType<?> type, Level level)
    {
        super(type, level);
        this.f_19794_ = true;
    }

    public CompoundTag standinRenderData()
    {
        return this.renderData;
    }

    @Override
    protected void m_8097_()
    {
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        CompoundTag copy = tag.m_6426_();
        for (String key : new String[] {"Pos", "Motion", "Rotation", "UUID", "ForgeData", "Tags"}) copy.m_128473_(key);
        this.renderData = copy;
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        for (String key : this.renderData.m_128431_()) tag.m_128365_(key, this.renderData.m_128423_(key).m_6426_());
    }

    public static class BlockDisplay extends Display
    {
        public BlockDisplay(EntityType<?> type, Level level)
        {
            super(type, level);
        }
    }
}
