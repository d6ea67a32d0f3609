// Stand-in host part: Forge's data-generation run (runData), written from chaosmod's needs.
package standin;

import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Runs the mod's data generators like Forge's runData: loads the mod, posts GatherDataEvent on the mod bus and runs
 * every provider added, writing into the output folder (default src/generated/resources).
 * Arguments: [output folder] [existing resources folder...]; -Dstandin.datagen.strict=true makes the
 * ExistingFileHelper check parents/textures like Forge does.
 */
public final class DataRun
{
    private DataRun()
    {
    }

    public static void main(String[] args) throws Exception
    {
        Path output = Paths.get(args.length > 0 ? args[0] : "src/generated/resources");
        List<Path> existing = args.length > 1
            ? java.util.Arrays.stream(args, 1, args.length).map(Paths::get).toList()
            : List.of(Paths.get("src/main/resources"));
        int providers = run(output, existing, Boolean.getBoolean("standin.datagen.strict"));
        System.out.println("[datagen] done: " + providers + " providers wrote into " + output.toAbsolutePath());
        System.exit(0);
    }

    /** Launcher "data" mode hook (H2): the mod is loaded; gather and run the providers. Returns non-null when done. */
    public static Object run(IEventBus modBus, Path output, PrintStream log) throws Exception
    {
        int providers = gather(modBus, output, List.of(Paths.get("src/main/resources")), Boolean.getBoolean("standin.datagen.strict"));
        log.println("[datagen] done: " + providers + " providers wrote into " + output.toAbsolutePath());
        return providers;
    }

    /** Runs the data generators; returns how many providers ran. */
    public static int run(Path output, List<Path> existingPacks, boolean strict) throws Exception
    {
        Host.start(false);
        return gather(Host.modBus(), output, existingPacks, strict);
    }

    private static int gather(IEventBus modBus, Path output, List<Path> existingPacks, boolean strict) throws Exception
    {
        DataGenerator generator = new DataGenerator(output);
        ExistingFileHelper helper = new ExistingFileHelper(existingPacks, Set.of(), strict, null, null);
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(null);
        GatherDataEvent event = new GatherDataEvent(generator, helper, lookup, true, true);
        modBus.post(event);
        generator.m_123917_();
        return generator.standinProviderCount();
    }
}
