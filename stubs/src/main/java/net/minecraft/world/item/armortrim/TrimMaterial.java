// Stand-in for Minecraft's net.minecraft.world.item.armortrim.TrimMaterial, written from chaosmod's calls.
package net.minecraft.world.item.armortrim;

/** An armour trim material (chaosmod only names their keys). */
public final class TrimMaterial
{
    private final String assetName;

    public TrimMaterial(String assetName)
    {
        this.assetName = assetName;
    }

    public String assetName()
    {
        return assetName;
    }
}
