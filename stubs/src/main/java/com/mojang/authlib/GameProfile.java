// Stand-in for Mojang authlib's com.mojang.authlib.GameProfile, written from chaosmod's calls.
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

public class GameProfile
{
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name)
    {
        if (id == null && (name == null || name.isBlank()))
        {
            throw new IllegalArgumentException("Name and ID cannot both be blank");
        }
        this.id = id;
        this.name = name;
    }

    public UUID getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof GameProfile p && Objects.equals(id, p.id) && Objects.equals(name, p.name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, name);
    }

    @Override
    public String toString()
    {
        // Prints id and name only; authlib's GameProfile also keeps properties and lists them
        // here.
        return "GameProfile[id=" + id + ", name=" + name + "]";
    }
}
