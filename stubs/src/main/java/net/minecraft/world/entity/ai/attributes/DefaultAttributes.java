// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes, written from chaosmod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes
{
    private static final Map<EntityType<?>, AttributeSupplier> VANILLA = new HashMap<>();
    /** Filled by the host from EntityAttributeCreationEvent / EntityAttributeModificationEvent. */
    private static final Map<EntityType<?>, AttributeSupplier> FORGE = new HashMap<>();

    static
    {
        // Only the types listed here and those from StandinVanillaMobs get built-in attributes,
        // whereas Minecraft's table has an entry for every vanilla living entity type, so any
        // other type gives null from m_22297_ and false from m_22301_ unless the host has put a
        // Forge supplier for it.
        VANILLA.put(EntityType.f_20501_, Zombie.m_34328_().m_22265_());
        VANILLA.put(EntityType.f_20562_, Zombie.m_34328_().m_22265_());
        VANILLA.put(EntityType.f_20524_, net.minecraft.world.entity.monster.AbstractSkeleton.m_32166_().m_22265_());
        VANILLA.put(EntityType.f_20558_, Creeper.m_32318_().m_22265_());
        VANILLA.put(EntityType.f_20479_, Spider.m_33815_().m_22265_());
        VANILLA.put(EntityType.f_20526_, Monster.m_33035_().m_22265_());
        VANILLA.put(EntityType.f_20566_, EnderMan.m_32543_().m_22265_());
        VANILLA.put(EntityType.WARDEN, net.minecraft.world.entity.monster.warden.Warden.m_219461_().m_22265_());
        VANILLA.put(EntityType.f_20496_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 300.0).m_22268_(Attributes.f_22279_, 0.6).m_22268_(Attributes.f_22280_, 0.6).m_22268_(Attributes.f_22277_, 40.0).m_22268_(Attributes.f_22284_, 4.0).m_22265_());
        VANILLA.put(EntityType.f_20565_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 200.0).m_22265_());
        VANILLA.put(EntityType.f_20557_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22279_, 0.2).m_22265_());
        VANILLA.put(EntityType.f_20556_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 3.0).m_22265_());
        VANILLA.put(EntityType.f_20519_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 3.0).m_22265_());
        VANILLA.put(EntityType.f_20532_, Player.m_36340_().m_22265_());
        VANILLA.putAll(net.minecraft.world.entity.StandinVanillaMobs.standinSuppliers());
    }

    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type)
    {
        AttributeSupplier s = FORGE.get(type);
        return s != null ? s : VANILLA.get(type);
    }

    public static boolean m_22301_(EntityType<?> type)
    {
        return FORGE.containsKey(type) || VANILLA.containsKey(type);
    }

    /** Host-internal: what a living entity of this type starts with (an empty supplier when none is known). */
    public static AttributeSupplier standinFor(EntityType<?> type)
    {
        AttributeSupplier s = FORGE.get(type);
        if (s == null) s = VANILLA.get(type);
        return s != null ? s : LivingEntity.m_21183_().m_22265_();
    }

    /** Host-internal: the supplier built from EntityAttributeCreationEvent for a type. */
    public static void standinPut(EntityType<?> type, AttributeSupplier supplier)
    {
        FORGE.put(type, supplier);
    }

    public static Map<EntityType<?>, AttributeSupplier> standinVanilla()
    {
        // Hands out the live map, so a caller can change what m_22297_ and m_22301_ report;
        // Minecraft keeps its table immutable.
        return VANILLA;
    }
}
