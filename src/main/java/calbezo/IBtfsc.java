/*
 * Simulates BTFSC by testing the bits under bitMask in the register at index flag. When they are
 * clear, pc moves by 2 and two clocks are charged, which skips the next instruction; otherwise pc
 * and the clock count each grow by one.
 */
package calbezo;

class IBtfsc extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** BTFSC     f,b **
        prepare();
        if ((machineState.flags[flag] & bitMask) == 0) {
            machineState.clocks += 2L;
            machineState.pc += 2;
        }
        else {
            machineState.clocks += 1L;
            machineState.pc += 1;
        }
        // When indirect is set, flag is reset to 0 afterwards. Because this method calls prepare
        // but not complete, it writes Pcl itself on the next line.
        if (indirect) {
            this.flag = 0;
        }
        machineState.flags[Flags.Pcl] = machineState.pc & 0xff;
    }

    public IBtfsc() {
        this.bitmask = 0x3c00;
        this.bitvalue = 0x1800;
        this.mnemonic = "BTFSC";
        this.type = OPERAND_TYPE_BITS;
        this.asmType = OPERAND_TYPE_BITS;
    }
}
