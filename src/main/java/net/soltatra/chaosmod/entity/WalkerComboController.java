/*
 * Holds one queued follow-up attack. completed() picks it from the attack just finished and the
 * profile limits, started() consumes it, and next() returns it until the expiry window passes.
 */
package net.soltatra.chaosmod.entity;

final class WalkerComboController {
    private int claws, links, expiry; private WalkerAttack opener=WalkerAttack.NONE, next=WalkerAttack.NONE;
    WalkerAttack next(int now) { if(now>expiry) clear(); return next; }
    void completed(WalkerAttack attack,boolean hit,WalkerAiConfig.Profile profile,int now) {
        // A first claw hit after a LEAP opener queues SWEEP, and after a STEP opener it queues
        // HEAVY. Otherwise claws repeat until clawHits is reached, and the second hit queues
        // HEAVY.
        if(attack==WalkerAttack.CLAW && hit) { claws++; next=claws<profile.clawHits()?(claws==2?WalkerAttack.HEAVY:WalkerAttack.CLAW):WalkerAttack.NONE; if(claws==1&&profile.followups()>0){ if(opener==WalkerAttack.LEAP) next=WalkerAttack.SWEEP; else if(opener==WalkerAttack.STEP) next=WalkerAttack.HEAVY; } }
        else if(profile.followups()>0 && links<profile.followups() && (hit||attack==WalkerAttack.STEP||attack==WalkerAttack.DODGE)) { next=switch(attack){ case LEAP,RUSH,STEP,DODGE->WalkerAttack.CLAW; case PARRY->profile.group()>=2?WalkerAttack.DODGE:WalkerAttack.CLAW; default->WalkerAttack.NONE;}; opener=attack; links++; }
        else { next=WalkerAttack.NONE; }
        // a queued follow-up stays valid for 70 ticks
        expiry=now+70; if(next==WalkerAttack.NONE) { claws=0;links=0;opener=WalkerAttack.NONE; }
    }
    /**
     * Starting anything other than the queued attack resets the chain counters.
     */
    void started(WalkerAttack attack,int now) { if(next(now)!=attack){claws=0;links=0;opener=WalkerAttack.NONE;} next=WalkerAttack.NONE; }
    void clear(){expiry=0;links=0;claws=0;opener=WalkerAttack.NONE;next=WalkerAttack.NONE;}
}
