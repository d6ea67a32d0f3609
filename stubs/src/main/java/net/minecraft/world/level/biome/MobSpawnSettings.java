// Stand-in for Minecraft's net.minecraft.world.level.biome.MobSpawnSettings, written from chaosmod's calls.
package net.minecraft.world.level.biome;

import net.minecraft.world.entity.EntityType;

public class MobSpawnSettings
{
    public static class SpawnerData
    {
        /** type */
        public final EntityType<?> f_48404_;
        /** minCount */
        public final int f_48405_;
        /** maxCount */
        public final int f_48406_;
        private final int weight;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount)
        {
            // Stored as given here; Minecraft swaps a MISC-category type for the pig.
            this.f_48404_ = type;
            this.weight = weight;
            this.f_48405_ = minCount;
            this.f_48406_ = maxCount;
        }

        public int standinWeight()
        {
            return weight;
        }

        @Override
        public String toString()
        {
            return "SpawnerData[" + f_48404_ + "*(" + f_48405_ + "-" + f_48406_ + "):" + weight + "]";
        }
    }
}
