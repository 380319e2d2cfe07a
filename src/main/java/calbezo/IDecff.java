/*
 * Simulates DECF with the register as the destination. The register at index flag is decremented
 * in place and wrapped to a byte, Z is set when it reaches zero, and W and C are untouched.
 */
package calbezo;

class IDecff extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** DECF f, d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.flags[flag] = machineState.flags[flag] - 1;
        // The mask turns -1 into 0xFF, so a register at 0 wraps to 0xFF and clears Z, while a
        // register at 1 becomes 0 and sets Z.
        machineState.flags[flag] = machineState.flags[flag] & 0xff;
        if (machineState.flags[flag] == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        complete();
    }

    public IDecff() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0380;
        this.mnemonic = "DECF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
