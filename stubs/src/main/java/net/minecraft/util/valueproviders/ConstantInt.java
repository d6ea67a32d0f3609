// Stand-in for Minecraft's net.minecraft.util.valueproviders.ConstantInt, written from chaosmod's calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public class ConstantInt extends IntProvider
{
    public static final ConstantInt f_146476_ = new ConstantInt(0);
    private final int value;

    private ConstantInt(int value)
    {
        this.value = value;
    }

    @Override
    public int m_214085_(RandomSource random)
    {
        return value;
    }

    @Override
    public int m_142739_()
    {
        return value;
    }

    @Override
    public int m_142737_()
    {
        return value;
    }
}
