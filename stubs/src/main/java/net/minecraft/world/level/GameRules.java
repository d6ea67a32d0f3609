// Stand-in for Minecraft's net.minecraft.world.level.GameRules, written from chaosmod's calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** Boolean and integer game rules of a level, with the vanilla defaults. */
public class GameRules
{
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = new Key<>("doMobSpawning", true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = new Key<>("doWeatherCycle", true);
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);
    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = new Key<>("doTileDrops", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory", false);
    public static final Key<BooleanValue> f_46134_ = RULE_DOMOBSPAWNING;

    private final Map<Key<?>, Value> values = new HashMap<>();

    public <T extends Value> T getRule(Key<T> key)
    {
        @SuppressWarnings("unchecked")
        T v = (T) values.computeIfAbsent(key, k -> new BooleanValue(k.defaultBoolean));
        return v;
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }
    public boolean m_46207_(Key<BooleanValue> key) { return getBoolean(key); }

    public static final class Key<T extends Value>
    {
        private final String id;
        final boolean defaultBoolean;

        Key(String id, boolean defaultBoolean)
        {
            this.id = id;
            this.defaultBoolean = defaultBoolean;
        }

        public String getId() { return id; }

        @Override
        public String toString() { return id; }
    }

    public abstract static class Value {}

    public static class BooleanValue extends Value
    {
        private boolean value;

        BooleanValue(boolean value)
        {
            this.value = value;
        }

        public boolean get() { return value; }

        /**
         * The server argument is ignored and no change callback runs; Minecraft's set also calls
         * the rule's onChanged with the server.
         */
        public void set(boolean value, net.minecraft.server.MinecraftServer server) { this.value = value; }
    }
}
