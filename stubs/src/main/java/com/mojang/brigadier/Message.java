// Stand-in for Mojang brigadier's com.mojang.brigadier.Message, written from chaosmod's calls.
package com.mojang.brigadier;

public interface Message
{
    String getString();
}
