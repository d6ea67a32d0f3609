// Stand-in for Minecraft's net.minecraft.client.Options, written from chaosmod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options
{
    /** keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint, keyInventory, keyUse, keyAttack */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping f_92086_ = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping f_92087_ = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping f_92088_ = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>("options.screenEffectScale", 1.0D);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>("options.fovEffectScale", 1.0D);

    /** screenEffectScale */
    public OptionInstance<Double> m_231924_()
    {
        return screenEffectScale;
    }

    /** fovEffectScale */
    public OptionInstance<Double> m_231925_()
    {
        return fovEffectScale;
    }

    /** hideGui */
    public boolean f_92062_;
    /** renderDebug */
    public boolean f_92063_;
}
