/*
 * Remembers which attack should follow the formation attack that just finished, how many links
 * have chained, and when that expectation expires, 180 ticks later. The director reads expected to
 * steer its choice and bonus scoring, and reports completed and started attacks.
 */
package net.soltatra.chaosmod.entity;

final class GuardianComboController
{
    private int expected,links,expires;
    void completed(int completed,GuardianAiConfig.Profile profile,int now)
    {
        // comboLinks of 0 disables combos, and reaching the link limit ends the chain.
        if(profile.comboLinks()==0||links>=profile.comboLinks()){clear();return;}
        // Attack 1 is always followed by 2, and attack 4 by 7 only from group 2.
        expected=switch(completed){case 1->2;case 4->profile.group()>=2?7:0;case 5->8;case 8->profile.group()>=2?9:0;case 9->profile.group()>=3?2:0;case 6->profile.group()==4?2:0;default->0;};
        expires=now+180;if(expected==0)links=0;
    }
    /**
     * Expiry is applied lazily when the value is read.
     */
    int expected(int now){if(now>expires)clear();return expected;}
    /**
     * Starting the expected attack adds a link; any other attack breaks the chain.
     */
    void started(int id,int now){if(id==expected(now))links++;else clear();expected=0;}
    void clear(){expected=links=expires=0;}
}
