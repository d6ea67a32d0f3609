// Stand-in for Minecraft's net.minecraft.client.OptionInstance, written from chaosmod's calls.
package net.minecraft.client;

/** One option value of the client settings. */
public final class OptionInstance<T>
{
    private final String caption;
    private T value;

    public OptionInstance(String caption, T initial)
    {
        this.caption = caption;
        this.value = initial;
    }

    /** get */
    public T m_231551_()
    {
        return value;
    }

    public T get() { return m_231551_(); }

    @Override
    public String toString()
    {
        return caption + "=" + value;
    }
}
