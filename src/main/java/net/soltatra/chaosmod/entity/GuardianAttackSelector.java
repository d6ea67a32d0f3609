/*
 * Picks which of ten numbered guardian attacks to use at each decision. An attack must first pass
 * a filter: it must be unlocked by phase and profile group, the target must be visible, its
 * cooldown must be over, the formation budget must cover it, and the target must be within its
 * height and distance limits. Each attack that passes gets a score built from distance, combat
 * memory, profile adaptation, how recently it was used, how often it was passed over, and any
 * combo bonus. choose returns the best id, or 0 when none is eligible. used and failed set
 * cooldowns in ticks, and save and load keep only the cooldowns that remain.
 */
package net.soltatra.chaosmod.entity;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

final class GuardianAttackSelector
{
    /**
     * Snapshot built by the caller for one decision; available is compared with minimum and cost,
     * and combo is the id the combo controller expects next, or 0.
     */
    record Context(double distance, double heightDifference, int available, int phase, boolean visible, double health, GuardianAiConfig.Profile profile, GuardianCombatMemory memory, int combo) {}

    // Indexed by attack id 1..10; slot 0 is unused.
    private final int[] readyAt=new int[11], lastUsed=new int[11], skipped=new int[11];

    /**
     * Starting at -10000 removes the recency penalty in score: near tick 0, (now+10000)/600
     * exceeds 1, so max(0, 1-…) is 0.
     */
    GuardianAttackSelector() { java.util.Arrays.fill(lastUsed,-10000); }

    /**
     * Ids 1, 2 and 4 are always open; below phase 2 nothing else is; from phase 2, ids 3, 6, 8 and
     * 9 open, 5 needs group 1 or more, and 7 and 10 need group 2 or more.
     */
    static boolean unlocked(int id, int phase, int group)
    {
        if(id==1 || id==2 || id==4) return true;
        if(phase<2) return false;
        return switch(id){ case 3,6,8,9 -> true; case 5->group>=1; case 7,10->group>=2; default->false; };
    }
    static int cost(int id){ return switch(id){ case 3,4,6 -> 12; case 5,8 -> 10; case 9 -> 3; default -> 6;}; }
    /**
     * Attacks 3, 4 and 6 may start with 6 available although they cost 12; every other attack
     * needs its full cost.
     */
    static int minimum(int id){ return id==3||id==4||id==6 ? 6 : cost(id); }

    boolean eligible(int id, Context c, int now)
    {
        // Attack 6 skips the unlock check once memory reports prolonged distance; attacks 2 and 3
        // are refused when the vertical gap exceeds 2.
        if(id<1 || id>10 || (!unlocked(id,c.phase,c.profile.group()) && !(id==6 && c.memory.prolongedDistance())) || !c.visible || now<readyAt[id] || c.available<minimum(id) || (id==2||id==3) && Math.abs(c.heightDifference)>2.0) return false;
        return switch(id){
            case 1 -> c.distance<=32;
            case 2 -> c.distance<=12;
            case 3 -> c.distance<=8;
            case 4 -> c.distance<=32;
            case 5 -> c.distance<=16;
            case 6 -> c.distance>=7&&c.distance<=48;
            case 7,10 -> c.distance>=4&&c.distance<=26;
            case 8 -> c.distance>=4&&c.distance<=26;
            case 9 -> c.distance>=6&&c.distance<=32;
            default -> false;
        };
    }

    double score(int id, Context c, int now)
    {
        // Negative infinity marks the attack as ineligible, so choose drops it through its
        // isFinite check.
        if(!eligible(id,c,now)) return Double.NEGATIVE_INFINITY;
        double d=c.distance,s=switch(id){
            // Attack 1 peaks at distance 13: at d=13 it scores 30, and at d=5 it scores
            // 30-8*1.5=18.
            case 1 -> 30-Math.abs(d-13)*1.5;
            case 2 -> 45-d*3+c.profile.adaptation()*c.memory.melee()*20;
            case 3 -> 40-d*3+c.profile.adaptation()*c.memory.melee()*18;
            case 4 -> 16+Math.min(15,d)+c.profile.adaptation()*(c.memory.ranged()*35+c.memory.pressure()*15+c.memory.blocked()*5)+(c.phase==1?8:0);
            case 5 -> 38-Math.abs(d-8)*2;
            case 6 -> d*1.5+c.profile.adaptation()*c.memory.ranged()*15;
            case 7 -> 28+c.profile.adaptation()*Math.abs(c.memory.dodge())*20;
            case 8 -> 30-Math.abs(d-16)+c.profile.adaptation()*c.memory.ranged()*10;
            case 9 -> 29-Math.abs(d-18)+c.profile.adaptation()*Math.abs(c.memory.dodge())*12;
            case 10 -> 27+c.profile.adaptation()*c.memory.melee()*10;
            default -> 0;
        };
        if(c.phase>=2&&id!=4)s+=5;
        if(c.health<.35&&id==4)s-=8;
        // Penalizes attacks that would nearly drain the budget: cost 12 with 13 available gives
        // 12>11, so 3 is taken off, or 8 from group 3 up.
        if(cost(id)>c.available-2&&id!=4)s-=c.profile.group()>=3?8:3;
        // The bonus grows with the gap between the remembered average distance and the ideal
        // range, capped at 8 before it is scaled by adaptation.
        s+=c.profile.adaptation()*Math.min(8,Math.abs(c.memory.averageDistance()-c.profile.idealRange()));
        // Recency penalty: the full 22 right after use, fading linearly to 0 over 600 ticks, so 11
        // after 300 ticks.
        s-=Math.max(0,1-(now-lastUsed[id])/600.0)*22;
        // choose caps skipped at 24, so this bonus tops out at 24*5=120.
        s+=Math.min(120,skipped[id]*5);
        if(id==c.combo)s+=24;
        return s;
    }

    int choose(Context c, int now, RandomSource random)
    {
        int best=0;double bestScore=Double.NEGATIVE_INFINITY;
        // The strict > keeps the lower id on a tie after jitter; best stays 0 when no score is
        // finite.
        for(int id=1;id<=10;id++){double s=score(id,c,now);if(Double.isFinite(s)){s+=random.m_188500_()*4-2;if(s>bestScore){bestScore=s;best=id;}}}
        // Only eligible attacks change their counter; the chosen one resets to 0, and each other
        // eligible one gains 1, up to 24.
        for(int id=1;id<=10;id++)if(eligible(id,c,now))skipped[id]=id==best?0:Math.min(24,skipped[id]+1);
        return best;
    }

    /**
     * Id 0, meaning nothing was chosen, is ignored; any other id is blocked for 80 ticks before a
     * retry.
     */
    void failed(int id, int now){ if(id>0)readyAt[id]=now+80; }
    /**
     * Base cooldowns are 280 for attack 4, 600 for 6, 340 for 5, 7, 8 and 10, and 200 for the
     * rest, scaled and rounded up; 200 at scale 0.75 gives 150.
     */
    void used(int id, int now, GuardianAiConfig.Profile profile){ readyAt[id]=now+(int)Math.ceil((id==4?280:id==6?600:id==5||id==7||id==8||id==10?340:200)*profile.cooldownScale()); lastUsed[id]=now; }
    /**
     * Stores remaining ticks rather than absolute times, because the director's clock restarts
     * from 0 on load.
     */
    void save(CompoundTag tag, int now){ int[] values=new int[11]; for(int i=1;i<=10;i++)values[i]=Math.max(0,readyAt[i]-now); tag.m_128385_("GuardianAbilityCooldowns",values); }
    /**
     * Restored cooldowns are clamped to 0..1200, and slots missing from a short array stay 0;
     * lastUsed is reset, so there is no recency penalty after loading.
     */
    void load(CompoundTag tag){ java.util.Arrays.fill(readyAt,0); java.util.Arrays.fill(lastUsed,-10000); int[] values=tag.m_128465_("GuardianAbilityCooldowns"); for(int i=1;i<Math.min(11,values.length);i++)readyAt[i]=Math.max(0,Math.min(1200,values[i])); }
}
