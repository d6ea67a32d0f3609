// Stand-in for AE2's appeng.api.networking.energy.IEnergyService, written from chaosmod's calls.
package appeng.api.networking.energy;

public interface IEnergyService
{
    boolean isNetworkPowered();
}
