/*
 * Simulates INCF with the register as the destination. The register at index flag is incremented
 * in place and wrapped to a byte, Z is set when it rolls over to zero, and W and C are untouched.
 */
package calbezo;

class IIncff extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** INCF f, d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.flags[flag] = machineState.flags[flag] + 1;
        // Without the mask, 0xFF would become 0x100. Masked, it gives 0 and sets Z, while any
        // other value clears Z.
        machineState.flags[flag] = machineState.flags[flag] & 0xff;
        if (machineState.flags[flag] == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        complete();
    }

    public IIncff() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0a80;
        this.mnemonic = "INCF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
