// Stand-in for Mekanism's mekanism.api.inventory.qio.IQIOComponent, written from chaosmod's calls.
package mekanism.api.inventory.qio;

public interface IQIOComponent
{
    IQIOFrequency getQIOFrequency();
}
