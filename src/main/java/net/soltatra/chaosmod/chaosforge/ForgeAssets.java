/*
 * For every ForgePart, looks up an existing block model named chaosmod:block/<part id> and
 * registers it both as a horizontally rotated block state and as the model of the matching block
 * item.
 */
package net.soltatra.chaosmod.chaosforge;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ModelFile;

public final class ForgeAssets {
    private ForgeAssets() {}

    public static void models(BlockStateProvider provider) {
        for (ForgePart part : ForgePart.values()) {
            Block block = ForgeContent.block(part);
            ModelFile.ExistingModelFile model = provider.models().getExistingFile(
                    new ResourceLocation("chaosmod", "block/" + part.id()));
            provider.horizontalBlock(block, model);
            provider.simpleBlockItem(block, model);
        }
    }
}
