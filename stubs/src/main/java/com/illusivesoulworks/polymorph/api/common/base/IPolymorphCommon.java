// Stand-in for Polymorph's com.illusivesoulworks.polymorph.api.common.base.IPolymorphCommon, written from chaosmod's calls.
package com.illusivesoulworks.polymorph.api.common.base;

import java.util.Optional;

import com.illusivesoulworks.polymorph.api.common.capability.IBlockEntityRecipeData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface IPolymorphCommon
{
    void registerBlockEntity2RecipeData(IBlockEntity2RecipeData blockEntity2RecipeData);

    void registerContainer2BlockEntity(IContainer2BlockEntity container2BlockEntity);

    Optional<IBlockEntityRecipeData> getRecipeData(BlockEntity blockEntity);

    /** Null when no registered factory wants the block entity. */
    @FunctionalInterface
    interface IBlockEntity2RecipeData
    {
        IBlockEntityRecipeData createRecipeData(BlockEntity blockEntity);
    }

    @FunctionalInterface
    interface IContainer2BlockEntity
    {
        BlockEntity getBlockEntity(AbstractContainerMenu container);
    }
}
