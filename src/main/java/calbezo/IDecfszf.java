/*
 * Simulates DECFSZ with the register as the destination. When optLoop is set, the whole countdown
 * to zero is done in one step; otherwise the register is decremented once.
 */
package calbezo;

class IDecfszf extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** DECFSZ f, d **
        prepare();
        // The fast path charges 2 clocks for the final pass plus 3 for each earlier pass, sets the
        // register to 0 and skips the next instruction. For example, register 4 gives 2 + 3*3 = 11
        // clocks, and register 0 counts as 2 + 3*255.
        if (optLoop == true) {
            machineState.pc += 2;
            machineState.clocks += (2 + 3 * ((machineState.flags[flag] - 1) & 0xff));
            machineState.flags[flag] = 0;
        }
        else { 
	   machineState.clocks += 1L;
	   machineState.pc += 1;
	   // This is a single decrement with byte wrap, so 0 becomes 0xFF and does not skip.
	   machineState.flags[flag] = (machineState.flags[flag] - 1) & 0xff;
	   if (machineState.flags[flag] == 0) {
	       machineState.clocks += 1L;
	       machineState.pc += 1;
	   }
        }
        complete();
    }

    public IDecfszf() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0b80;
        this.mnemonic = "DECFSZ";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
