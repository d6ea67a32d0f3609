// Stand-in for Forge's net.minecraftforge.client.model.generators.BlockModelProvider, written from chaosmod's calls.
package net.minecraftforge.client.model.generators;

import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class BlockModelProvider extends ModelProvider<BlockModelBuilder>
{
    public static final String BLOCK_FOLDER = "block";

    public BlockModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper)
    {
        super(output, modid, BLOCK_FOLDER, BlockModelBuilder::new, existingFileHelper);
    }

    @Override
    public String m_6055_()
    {
        return "Block Models: " + modid;
    }
}
