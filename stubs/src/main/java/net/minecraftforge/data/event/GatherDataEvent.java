// Stand-in for Forge's net.minecraftforge.data.event.GatherDataEvent, written from chaosmod's calls.
package net.minecraftforge.data.event;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Posted on the mod bus by a data run; subscribers add their providers to the generator. */
public class GatherDataEvent extends Event implements IModBusEvent
{
    private final DataGenerator generator;
    private final ExistingFileHelper existingFileHelper;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final boolean client;
    private final boolean server;

    /**
     * This constructor takes the flags and lookup provider directly, unlike Forge's, which takes a
     * mod container and a generator config and reads them from that config.
     */
    public GatherDataEvent(DataGenerator generator, ExistingFileHelper existingFileHelper,
                           CompletableFuture<HolderLookup.Provider> lookupProvider, boolean client, boolean server)
    {
        this.generator = generator;
        this.existingFileHelper = existingFileHelper;
        this.lookupProvider = lookupProvider;
        this.client = client;
        this.server = server;
    }

    public DataGenerator getGenerator()
    {
        return generator;
    }

    public ExistingFileHelper getExistingFileHelper()
    {
        return existingFileHelper;
    }

    public CompletableFuture<HolderLookup.Provider> getLookupProvider()
    {
        return lookupProvider;
    }

    public PackOutput getPackOutput()
    {
        return generator.getPackOutput();
    }

    public boolean includeClient()
    {
        return client;
    }

    public boolean includeServer()
    {
        return server;
    }

}
