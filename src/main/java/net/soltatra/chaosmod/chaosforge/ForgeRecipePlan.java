/*
 * Decides whether an inventory can meet all requirements of a ChaosAnvilRecipe at once and how
 * much to take from each slot. Several requirements may share one slot, but never beyond its stack
 * count.
 */
package net.soltatra.chaosmod.chaosforge;

import java.util.Arrays;
import java.util.List;

import net.soltatra.chaosmod.recipe.ChaosAnvilRecipe;
import net.minecraftforge.items.IItemHandler;

public final class ForgeRecipePlan {
    private ForgeRecipePlan(){}

    // Max-flow from requirements to input slots; returns the amount taken from each slot, or null if the recipe cannot be satisfied.
    public static int[] allocate(IItemHandler inv, ChaosAnvilRecipe recipe){
        List<ChaosAnvilRecipe.Requirement> requirements=recipe.requirements();
        int slots=Math.min(36,inv.getSlots()),reqs=requirements.size();
        // With 2 requirements and 36 slots, the requirements are nodes 1-2, the slots are 3-38 and
        // the sink is 39.
        int source=0,firstReq=1,firstSlot=1+reqs,sink=firstSlot+slots;
        if(reqs>64)return null;
        int[][]capacity=new int[sink+1][sink+1];
        int required=0;
        for(int r=0;r<reqs;r++){
            ChaosAnvilRecipe.Requirement req=requirements.get(r);
            // Counts are capped at 2304 and requirements at 64, so the total is at most 147456 and
            // cannot overflow.
            if(req.count()<0||req.count()>36*64)return null;
            required+=req.count(); capacity[source][firstReq+r]=req.count();
            // A requirement may draw up to its full count from any matching slot, while each
            // slot's edge to the sink carries its stack size.
            for(int s=0;s<slots;s++)if(req.ingredient().test(inv.getStackInSlot(s)))capacity[firstReq+r][firstSlot+s]=req.count();
        }
        for(int s=0;s<slots;s++)capacity[firstSlot+s][sink]=inv.getStackInSlot(s).m_41613_();

        int maxFlow=0;
        // A zero total skips the loop and returns all zeros.
        while(maxFlow<required){
            int[]parent=new int[sink+1],queue=new int[sink+1];
            Arrays.fill(parent,-1);parent[source]=source;int head=0,tail=1;
            // Breadth-first search for a path with spare capacity; each node is queued at most
            // once, so arrays of sink+1 suffice.
            while(head<tail&&parent[sink]<0){
                int u=queue[head++];
                for(int v=0;v<=sink;v++)if(parent[v]<0&&capacity[u][v]>0){parent[v]=u;queue[tail++]=v;}
            }
            // Having no path while the flow is still below the total means the recipe cannot be
            // met.
            if(parent[sink]<0)return null;
            int amount=required-maxFlow;
            for(int v=sink;v!=source;v=parent[v])amount=Math.min(amount,capacity[parent[v]][v]);
            for(int v=sink;v!=source;v=parent[v]){capacity[parent[v]][v]-=amount;capacity[v][parent[v]]+=amount;}
            maxFlow+=amount;
        }
        int[]result=new int[slots];
        // Flow through a slot's edge builds up on its reverse edge: a slot of 5 items that
        // supplies 3 ends with capacity[sink][slot]=3, the amount taken.
        for(int s=0;s<slots;s++)result[s]=capacity[sink][firstSlot+s];
        return result;
    }
}
