// Stand-in for Minecraft's net.minecraft.data.advancements.AdvancementSubProvider, written from chaosmod's calls.
package net.minecraft.data.advancements;

import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.HolderLookup;

@FunctionalInterface
public interface AdvancementSubProvider
{
    /** generate */
    void m_245571_(HolderLookup.Provider registries, Consumer<Advancement> writer);
}
