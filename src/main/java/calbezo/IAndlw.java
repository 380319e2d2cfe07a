/*
 * Simulates ANDLW in one clock. W is ANDed with the literal and Z is set exactly when the result
 * is zero, while C and DC are not touched.
 */
package calbezo;

class IAndlw extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** ANDLW k **
        machineState.clocks += 1L;
        machineState.pc += 1;

        machineState.w = (machineState.w & literal);
        if (machineState.w == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        // With no complete() call, this method mirrors pc into Pcl directly.
        machineState.flags[Flags.Pcl] = machineState.pc & 0xff;
    }

    public IAndlw() {
        this.bitmask = 0x3f00;
        this.bitvalue = 0x3900;
        this.mnemonic = "ANDLW";
        this.type = OPERAND_TYPE_LITERAL;
        this.asmType = OPERAND_TYPE_LITERAL;
    }
}
