// Stand-in for Mekanism's mekanism.api.Action, written from chaosmod's calls.
package mekanism.api;

public enum Action
{
    EXECUTE,
    SIMULATE;

    public static Action get(boolean execute)
    {
        return execute ? EXECUTE : SIMULATE;
    }

    public boolean execute()
    {
        return this == EXECUTE;
    }

    public boolean simulate()
    {
        return this == SIMULATE;
    }
}
