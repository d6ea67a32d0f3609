// Stand-in for Forge's net.minecraftforge.common.capabilities.Capability, written from chaosmod's calls.
package net.minecraftforge.common.capabilities;

/** A capability token: providers compare the asked capability with these by identity. */
public final class Capability<T>
{
    private final String name;

    public Capability(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return "Capability[" + name + "]";
    }
}
