/*
 * Four side input/output modes; getNext cycles NONE, INPUT, OUTPUT, BOTH, then back to NONE.
 */
package net.soltatra.chaosmod.block.entity;

public enum IOSide {
    NONE, INPUT, OUTPUT, BOTH;

    public IOSide getNext() {
        return switch (this) {
            case NONE -> INPUT;
            case INPUT -> OUTPUT;
            case OUTPUT -> BOTH;
            case BOTH -> NONE;
        };
    }
}
