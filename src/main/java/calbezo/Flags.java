/*
 * Register addresses used as indexes into the machine state's flags array. The last three sit 0x80
 * above Tmr0, PortA and PortB.
 */
package calbezo;

/**
 * Constants for Control and Status SFRs
 *
 */
public final class Flags {
    static final int Tmr0 = 1;
    static final int Pcl = 2;
    static final int Status = 3;
    static final int Fsr = 4;
    static final int PortA = 5;
    static final int PortB = 6;
    static final int EEData = 8;
    static final int EEAdr = 9;

    static final int Option = 0x81;
    static final int TrisA = 0x85;
    static final int TrisB = 0x86;
}
