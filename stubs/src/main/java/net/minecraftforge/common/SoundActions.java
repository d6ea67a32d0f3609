// Stand-in for Forge's net.minecraftforge.common.SoundActions, written from chaosmod's calls.
package net.minecraftforge.common;

public final class SoundActions
{
    public static final SoundAction BUCKET_FILL = SoundAction.get("bucket_fill");
    public static final SoundAction BUCKET_EMPTY = SoundAction.get("bucket_empty");

    private SoundActions() {}
}
