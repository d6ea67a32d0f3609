/*
 * Lists the four connection modes, each with the lowercase name it serializes as, and tells
 * whether a mode accepts transfers, gives them out, or both.
 */
package net.soltatra.chaosmod.block.entity;

import net.minecraft.util.StringRepresentable;

public enum ConnectionType implements StringRepresentable {
    NONE("none"),
    INPUT("input"),
    OUTPUT("output"),
    INPUT_OUTPUT("input_output");

    private final String name;

    ConnectionType(String name) {
        this.name = name;
    }

    @Override
    public String m_7912_() {
        return name;
    }

    /**
     * Cycles NONE to INPUT_OUTPUT to INPUT to OUTPUT and back to NONE.
     */
    public ConnectionType getNext() {
        return switch (this) {
            case NONE -> INPUT_OUTPUT;
            case INPUT -> OUTPUT;
            case OUTPUT -> NONE;
            case INPUT_OUTPUT -> INPUT;
        };
    }

    /**
     * INPUT_OUTPUT is the only mode for which both canReceive and canExtract are true.
     */
    public boolean canReceive() {
        return this == INPUT || this == INPUT_OUTPUT;
    }

    public boolean canExtract() {
        return this == OUTPUT || this == INPUT_OUTPUT;
    }
}
