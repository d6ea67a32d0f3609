// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.EnderDragon, written from chaosmod's calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy
{
    /** Recent positions as (yRot, y) for the body segments' lag. */
    private final double[][] positions = new double[64][3];
    private int posPointer = -1;
    public int f_31084_;
    private final EnderDragonPart[] subEntities;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level)
    {
        super(type, level);
        // This stub makes only a head and a body part, while Minecraft's dragon has eight, with a
        // neck, three tail pieces and two wings.
        this.subEntities = new EnderDragonPart[] {new EnderDragonPart(this, "head", 1.0F, 1.0F), new EnderDragonPart(this, "body", 5.0F, 3.0F)};
    }

    public double[] m_31101_(int delay, float partialTicks)
    {
        if (m_21224_()) partialTicks = 0.0F;
        partialTicks = 1.0F - partialTicks;
        int i = this.posPointer - delay & 63;
        int j = this.posPointer - delay - 1 & 63;
        double[] result = new double[3];
        double yaw = this.positions[i][0];
        double dyaw = ((this.positions[j][0] - yaw) % 360.0 + 540.0) % 360.0 - 180.0;
        result[0] = yaw + dyaw * partialTicks;
        result[1] = this.positions[i][1] + (this.positions[j][1] - this.positions[i][1]) * partialTicks;
        result[2] = this.positions[i][2] + (this.positions[j][2] - this.positions[i][2]) * partialTicks;
        return result;
    }

    @Override
    public void m_8119_()
    {
        if (this.posPointer < 0)
        {
            for (double[] p : this.positions)
            {
                p[0] = m_146908_();
                p[1] = m_20186_();
            }
        }
        if (++this.posPointer == this.positions.length) this.posPointer = 0;
        this.positions[this.posPointer][0] = m_146908_();
        this.positions[this.posPointer][1] = m_20186_();
        super.m_8119_();
    }
}
