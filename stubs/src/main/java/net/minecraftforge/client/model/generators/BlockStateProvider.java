// Stand-in for Forge's net.minecraftforge.client.model.generators.BlockStateProvider, written from chaosmod's calls.
package net.minecraftforge.client.model.generators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonObject;

import net.minecraft.core.Direction;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

/** Writes assets/<ns>/blockstates/<block>.json plus the block and item models built through models()/itemModels(). */
public abstract class BlockStateProvider implements DataProvider
{
    private final Map<Block, Object> builders = new LinkedHashMap<>();
    private final PackOutput output;
    protected final String modid;
    private final BlockModelProvider blockModels;
    private final ItemModelProvider itemModels;

    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper exFileHelper)
    {
        this.output = output;
        this.modid = modid;
        this.blockModels = new BlockModelProvider(output, modid, exFileHelper)
        {
            @Override
            protected void registerModels()
            {
            }

            @Override
            public CompletableFuture<?> m_213708_(CachedOutput cache)
            {
                return CompletableFuture.allOf();
            }
        };
        this.itemModels = new ItemModelProvider(output, modid, exFileHelper)
        {
            @Override
            protected void registerModels()
            {
            }

            @Override
            public CompletableFuture<?> m_213708_(CachedOutput cache)
            {
                return CompletableFuture.allOf();
            }
        };
    }

    protected abstract void registerStatesAndModels();

    public BlockModelProvider models()
    {
        return blockModels;
    }

    public ItemModelProvider itemModels()
    {
        return itemModels;
    }

    public ResourceLocation modLoc(String name)
    {
        return new ResourceLocation(modid, name);
    }

    public ResourceLocation mcLoc(String name)
    {
        return new ResourceLocation(name);
    }

    public VariantBlockStateBuilder getVariantBuilder(Block block)
    {
        Object existing = builders.get(block);
        if (existing instanceof VariantBlockStateBuilder variant)
        {
            return variant;
        }
        if (existing != null)
        {
            // Throws IllegalArgumentException here, whereas Forge's check on a block that already
            // has the other kind of builder throws IllegalStateException.
            throw new IllegalArgumentException("Block " + block + " already has a multipart blockstate");
        }
        VariantBlockStateBuilder builder = new VariantBlockStateBuilder(block);
        builders.put(block, builder);
        return builder;
    }

    public MultiPartBlockStateBuilder getMultipartBuilder(Block block)
    {
        Object existing = builders.get(block);
        if (existing instanceof MultiPartBlockStateBuilder multipart)
        {
            return multipart;
        }
        if (existing != null)
        {
            // Throws IllegalArgumentException here, whereas Forge throws IllegalStateException for
            // this case.
            throw new IllegalArgumentException("Block " + block + " already has a variant blockstate");
        }
        MultiPartBlockStateBuilder builder = new MultiPartBlockStateBuilder(block);
        builders.put(block, builder);
        return builder;
    }

    public void simpleBlock(Block block, ModelFile model)
    {
        getVariantBuilder(block).standinAll(new ConfiguredModel(model));
    }

    public void horizontalBlock(Block block, ModelFile model)
    {
        horizontalBlock(block, model, 180);
    }

    public void horizontalBlock(Block block, ModelFile model, int angleOffset)
    {
        getVariantBuilder(block).forAllStates(state -> ConfiguredModel.builder().modelFile(model)
            .rotationY(((int) state.m_61143_(BlockStateProperties.f_61374_).m_122435_() + angleOffset) % 360).build());
    }

    public void simpleBlockItem(Block block, ModelFile model)
    {
        itemModels().getBuilder(ForgeRegistries.BLOCKS.getKey(block).m_135815_()).parent(model);
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache)
    {
        blockModels.clear();
        itemModels.clear();
        builders.clear();
        registerStatesAndModels();
        List<CompletableFuture<?>> futures = new ArrayList<>();
        futures.add(blockModels.generateAll(cache));
        futures.add(itemModels.generateAll(cache));
        PackOutput.PathProvider paths = output.m_245269_(PackOutput.Target.RESOURCE_PACK, "blockstates");
        for (Map.Entry<Block, Object> entry : builders.entrySet())
        {
            JsonObject json = entry.getValue() instanceof VariantBlockStateBuilder variant
                ? variant.toJson() : ((MultiPartBlockStateBuilder) entry.getValue()).toJson();
            futures.add(DataProvider.m_253162_(cache, json, paths.m_245731_(ForgeRegistries.BLOCKS.getKey(entry.getKey()))));
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    @Override
    public String m_6055_()
    {
        return "Block States: " + modid;
    }
}
