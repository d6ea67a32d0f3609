// Stand-in for Forge's net.minecraftforge.client.model.generators.ItemModelProvider, written from chaosmod's calls.
package net.minecraftforge.client.model.generators;

import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class ItemModelProvider extends ModelProvider<ItemModelBuilder>
{
    public static final String ITEM_FOLDER = "item";

    public ItemModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper)
    {
        super(output, modid, ITEM_FOLDER, ItemModelBuilder::new, existingFileHelper);
    }

    @Override
    public String m_6055_()
    {
        return "Item Models: " + modid;
    }
}
