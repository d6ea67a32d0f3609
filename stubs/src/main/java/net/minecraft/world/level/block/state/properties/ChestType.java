// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.ChestType, written from chaosmod's calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum ChestType implements StringRepresentable
{
    SINGLE("single"),
    LEFT("left"),
    RIGHT("right");

    private final String name;

    ChestType(String name)
    {
        this.name = name;
    }

    @Override
    public String m_7912_() { return name; }

    public ChestType getOpposite() { return this == SINGLE ? SINGLE : this == LEFT ? RIGHT : LEFT; }
}
