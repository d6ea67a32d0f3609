// Stand-in for Forge's net.minecraftforge.common.data.ForgeAdvancementProvider, written from chaosmod's calls.
package net.minecraftforge.common.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.advancements.AdvancementProvider;
import net.minecraft.data.advancements.AdvancementSubProvider;

public class ForgeAdvancementProvider extends AdvancementProvider
{
    public ForgeAdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                    ExistingFileHelper existingFileHelper, List<AdvancementGenerator> subProviders)
    {
        super(output, registries, subProviders.stream()
            .<AdvancementSubProvider>map(generator -> (provider, writer) -> generator.generate(provider, writer, existingFileHelper)).toList());
    }

    public interface AdvancementGenerator
    {
        void generate(HolderLookup.Provider registries, Consumer<Advancement> saver, ExistingFileHelper existingFileHelper);
    }
}
