/*
 * Declares the nova waste fluid type, with its physical properties set once in the constructor and
 * its textures supplied to the client through the extension callback.
 */
package net.soltatra.chaosmod.reprocessor;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidType;

public final class NovaWasteType extends FluidType {
    public NovaWasteType() {
        // Source conversion is turned off, so flowing nova waste never turns into new source
        // blocks on its own.
        super(FluidType.Properties.create()
                .descriptionId("fluid_type.chaosmod.nova_waste")
                .density(2_100)
                .viscosity(2_800)
                .temperature(800)
                .lightLevel(4)
                .canConvertToSource(false));
    }

    @Override
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
        consumer.accept(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return new ResourceLocation("chaosmod", "block/nova_waste_still");
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return new ResourceLocation("chaosmod", "block/nova_waste_flow");
            }

            @Override
            public int getTintColor() {
                // A fully opaque white tint leaves the texture colours exactly as drawn.
                return 0xFFFFFFFF;
            }
        });
    }
}
