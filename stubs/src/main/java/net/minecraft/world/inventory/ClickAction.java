// Stand-in for Minecraft's net.minecraft.world.inventory.ClickAction, written from chaosmod's calls.
package net.minecraft.world.inventory;

public enum ClickAction
{
    PRIMARY, SECONDARY
}
