/*
 * Simulates ADDWF with W as the destination, between prepare() and complete(). W becomes the
 * register plus W, and Z and C are set from the unmasked sum before W is cut to eight bits.
 */
package calbezo;

class IAddwf extends Instruction {

    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** ADDWF     f,d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        // The register at index flag is only read here. For example, 0x80 + 0x90 = 0x110 sets C,
        // clears Z and leaves W as 0x10.
        machineState.w = machineState.flags[flag] + machineState.w;
        if ((machineState.w & 0xff) == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        if (machineState.w > 0xff) {
            machineState.flags[Flags.Status] |= carryBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~carryBit;
        }
        // This mask comes after both flag tests, which need the ninth bit.
        machineState.w = machineState.w & 0xff;
        complete();
    }

    public IAddwf() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0700;
        this.mnemonic = "ADDWF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
