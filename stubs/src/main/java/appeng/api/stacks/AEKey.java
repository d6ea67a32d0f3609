// Stand-in for AE2's appeng.api.stacks.AEKey, written from chaosmod's calls.
package appeng.api.stacks;

/** A kind of thing a grid stores (items here); equal keys are the same kind. */
public abstract class AEKey
{
}
