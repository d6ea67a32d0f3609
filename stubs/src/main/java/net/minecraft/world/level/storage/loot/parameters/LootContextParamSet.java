// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParamSet, written from chaosmod's calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/** The parameters a loot context of one kind must and may carry. */
public class LootContextParamSet
{
    private final String name;
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> allowed;

    public LootContextParamSet(String name, Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional)
    {
        this.name = name;
        this.required = Set.copyOf(required);
        java.util.Set<LootContextParam<?>> all = new java.util.HashSet<>(required);
        all.addAll(optional);
        this.allowed = Set.copyOf(all);
    }

    /** getRequired */
    public Set<LootContextParam<?>> m_81394_()
    {
        return required;
    }

    public String standinName()
    {
        return name;
    }
}
