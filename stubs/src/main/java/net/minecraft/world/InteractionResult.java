// Stand-in for Minecraft's net.minecraft.world.InteractionResult, written from chaosmod's calls.
package net.minecraft.world;

public enum InteractionResult
{
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL;

    public boolean consumesAction() { return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL; }
    public boolean m_19077_() { return consumesAction(); }

    public boolean shouldSwing() { return this == SUCCESS; }

    /** SUCCESS on the client (swing the arm), CONSUME on the server. */
    public static InteractionResult sidedSuccess(boolean isClientSide) { return isClientSide ? SUCCESS : CONSUME; }
    public static InteractionResult m_19078_(boolean isClientSide) { return sidedSuccess(isClientSide); }
}
