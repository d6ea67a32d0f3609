// Stand-in for Forge's net.minecraftforge.network.NetworkDirection, written from chaosmod's calls.
package net.minecraftforge.network;

/** Which way a message travels. */
public enum NetworkDirection
{
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT,
    LOGIN_TO_SERVER,
    LOGIN_TO_CLIENT;

    public boolean isToServer()
    {
        return this == PLAY_TO_SERVER || this == LOGIN_TO_SERVER;
    }
}
