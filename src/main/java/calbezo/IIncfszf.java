/*
 * Simulates INCFSZ with the register as the destination. The register at index flag is incremented
 * in place with byte wrap, and the next instruction is skipped when it rolls over to zero. W and
 * the status bits are unchanged.
 */
package calbezo;

class IIncfszf extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** INCFSZ f, d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.flags[flag] = machineState.flags[flag] + 1;
        machineState.flags[flag] = machineState.flags[flag] & 0xff;
        // For example, register 0xFF becomes 0, so pc moves by 2 and two clocks are charged.
        if (machineState.flags[flag] == 0) {
            machineState.clocks += 1L;
            machineState.pc += 1;
        }
        complete();
    }

    public IIncfszf() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0f80;
        this.mnemonic = "INCFSZ";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
