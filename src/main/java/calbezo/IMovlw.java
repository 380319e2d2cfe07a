/*
 * Simulates MOVLW in one clock. It loads the literal into W without touching any status bit, and
 * refreshes Pcl from pc itself because it calls neither prepare nor complete.
 */
package calbezo;

class IMovlw extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** MOVLW  k **
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.w = literal;
        machineState.flags[Flags.Pcl] = machineState.pc & 0xff;
    }

    public IMovlw() {
        this.bitmask = 0x3c00;
        this.bitvalue = 0x3000;
        this.mnemonic = "MOVLW";
        this.type = OPERAND_TYPE_LITERAL;
        this.asmType = OPERAND_TYPE_LITERAL;
    }
}
