// Stand-in for Forge's net.minecraftforge.client.settings.IKeyConflictContext, written from chaosmod's calls.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext
{
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
