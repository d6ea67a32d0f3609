// Stand-in for Minecraft's net.minecraft.world.inventory.DataSlot, written from chaosmod's calls.
package net.minecraft.world.inventory;

public abstract class DataSlot
{
    private int prevValue;

    /** get; the host calls this name (subclasses override this or get). */
    public int m_6501_() { return get(); }

    /** set; the host calls this name (subclasses override this or set). */
    public void m_6422_(int value) { set(value); }

    public int get() { return m_6501_(); }

    public void set(int value) { m_6422_(value); }

    /** checkAndClearUpdateFlag: true when the value changed since the last check. */
    public boolean m_39409_()
    {
        int value = m_6501_();
        boolean changed = value != prevValue;
        prevValue = value;
        return changed;
    }

    /** forContainer */
    public static DataSlot m_39403_(ContainerData data, int index)
    {
        return new DataSlot()
        {
            @Override
            public int m_6501_()
            {
                return data.m_6413_(index);
            }

            @Override
            public void m_6422_(int value)
            {
                data.m_8050_(index, value);
            }
        };
    }

    /** standalone */
    public static DataSlot m_39401_()
    {
        return new DataSlot()
        {
            private int value;

            @Override
            public int m_6501_()
            {
                return value;
            }

            @Override
            public void m_6422_(int value)
            {
                this.value = value;
            }
        };
    }

    public static DataSlot standalone() { return m_39401_(); }
}
