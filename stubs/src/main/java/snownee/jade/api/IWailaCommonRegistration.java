// Stand-in for Jade's snownee.jade.api.IWailaCommonRegistration, written from chaosmod's calls.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import snownee.jade.api.view.IServerExtensionProvider;

/**
 * Lacks Jade's entity registrations, such as registerEntityDataProvider.
 */
public interface IWailaCommonRegistration
{
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<? extends BlockEntity> blockEntityClass);

    <T> void registerEnergyStorage(IServerExtensionProvider<T, CompoundTag> provider, Class<? extends T> clazz);
}
