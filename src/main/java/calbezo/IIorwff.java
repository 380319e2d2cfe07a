/*
 * Simulates IORWF with the register as the destination. The register at index flag is ORed with W
 * in place, Z is set when the stored result is zero, and W is unchanged.
 */
package calbezo;

class IIorwff extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** IORWF f,d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        // For example, register 0x30 and W 0x03 leave 0x33 in the register and clear Z.
        machineState.flags[flag] = (machineState.flags[flag] | machineState.w);
        if (machineState.flags[flag] == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        complete();
    }

    public IIorwff() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0480;
        this.mnemonic = "IORWF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
