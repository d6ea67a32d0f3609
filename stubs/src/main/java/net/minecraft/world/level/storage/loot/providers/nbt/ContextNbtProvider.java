// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.nbt.ContextNbtProvider, written from chaosmod's calls.
package net.minecraft.world.level.storage.loot.providers.nbt;

/** Where copy_nbt reads from, written by its name ("block_entity"). */
public class ContextNbtProvider
{
    public static final ContextNbtProvider BLOCK_ENTITY = new ContextNbtProvider("block_entity");

    private final String name;

    private ContextNbtProvider(String name)
    {
        this.name = name;
    }

    public String standinName()
    {
        return name;
    }
}
