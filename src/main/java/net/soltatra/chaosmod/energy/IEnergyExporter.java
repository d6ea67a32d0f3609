package net.soltatra.chaosmod.energy;

/** Machines that can report whether they are currently exporting energy. */
public interface IEnergyExporter {
    boolean isExportingNow();
}
