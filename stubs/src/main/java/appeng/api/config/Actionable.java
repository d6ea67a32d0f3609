// Stand-in for AE2's appeng.api.config.Actionable, written from chaosmod's calls.
package appeng.api.config;

public enum Actionable
{
    MODULATE,
    SIMULATE;

    public static Actionable ofSimulate(boolean simulate)
    {
        return simulate ? SIMULATE : MODULATE;
    }

    public boolean isSimulate()
    {
        return this == SIMULATE;
    }
}
