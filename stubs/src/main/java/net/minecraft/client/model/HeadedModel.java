// Stand-in for Minecraft's net.minecraft.client.model.HeadedModel, written from chaosmod's calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public interface HeadedModel
{
    /** getHead */
    ModelPart m_5585_();
}
