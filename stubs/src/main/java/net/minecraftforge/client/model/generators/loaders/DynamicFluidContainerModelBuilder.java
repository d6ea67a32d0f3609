// Stand-in for Forge's net.minecraftforge.client.model.generators.loaders.DynamicFluidContainerModelBuilder, written from chaosmod's calls.
package net.minecraftforge.client.model.generators.loaders;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.client.model.generators.CustomLoaderBuilder;
import net.minecraftforge.client.model.generators.ModelBuilder;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

/** The forge:fluid_container loader: a bucket model showing the given fluid. */
public class DynamicFluidContainerModelBuilder<T extends ModelBuilder<T>> extends CustomLoaderBuilder<T>
{
    private Fluid fluid;

    protected DynamicFluidContainerModelBuilder(T parent, ExistingFileHelper existingFileHelper)
    {
        super(new ResourceLocation("forge", "fluid_container"), parent, existingFileHelper);
    }

    public static <T extends ModelBuilder<T>> DynamicFluidContainerModelBuilder<T> begin(T parent, ExistingFileHelper existingFileHelper)
    {
        return new DynamicFluidContainerModelBuilder<>(parent, existingFileHelper);
    }

    public DynamicFluidContainerModelBuilder<T> fluid(Fluid fluid)
    {
        this.fluid = fluid;
        return this;
    }

    @Override
    public JsonObject toJson(JsonObject json)
    {
        json = super.toJson(json);
        if (fluid == null)
        {
            throw new IllegalStateException("A fluid container model needs a fluid");
        }
        // An unregistered fluid is written as the text "null" here; Forge's builder calls toString
        // on the key and fails instead.
        json.addProperty("fluid", String.valueOf(ForgeRegistries.FLUIDS.getKey(fluid)));
        return json;
    }
}
