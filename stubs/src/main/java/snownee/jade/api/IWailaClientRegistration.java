// Stand-in for Jade's snownee.jade.api.IWailaClientRegistration, written from chaosmod's calls.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.IClientExtensionProvider;

/**
 * Lacks Jade's entity registrations, such as registerEntityComponent.
 */
public interface IWailaClientRegistration
{
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);

    void registerEnergyStorageClient(IClientExtensionProvider<CompoundTag, EnergyView> provider);
}
