/*
 * Simulates ANDWF with the register as the destination. The register at index flag is replaced by
 * its AND with W, W is unchanged, and Z is set when the stored result is zero, all in one clock
 * and one pc step.
 */
package calbezo;

class IAndwff extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** ANDWF f,d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        // For example, register 0x3C and W 0x0F leave 0x0C in the register and clear Z.
        machineState.flags[flag] = (machineState.flags[flag] & machineState.w);
        if (machineState.flags[flag] == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        complete();
    }

    public IAndwff() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0580;
        this.mnemonic = "ANDWF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
