/*
 * Declares how to read and set the IOSide mode for each direction.
 */
package net.soltatra.chaosmod.block.entity;

import net.minecraft.core.Direction;

public interface ISideConfigurable {

    IOSide getSideConfig(Direction side);
    void setSideConfig(Direction side, IOSide mode);
}
