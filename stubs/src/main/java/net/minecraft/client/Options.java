// Stand-in for Minecraft's net.minecraft.client.Options, written from chaosmod's calls.
package net.minecraft.client;

/**
 * Defaults only; the real client loads options.txt settings.
 */
public class Options
{
    /** keySprint, keyInventory */
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>("options.screenEffectScale", 1.0D);

    /** screenEffectScale */
    public OptionInstance<Double> m_231924_()
    {
        return screenEffectScale;
    }

    /** hideGui */
    public boolean f_92062_;
}
