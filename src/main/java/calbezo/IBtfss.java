/*
 * Simulates BTFSS, the reverse of BTFSC. When the bits under bitMask are set, the next instruction
 * is skipped with a pc step of 2 and two clocks; otherwise pc and the clock count each grow by
 * one.
 */
package calbezo;

class IBtfss extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** BTFSS     f,b **
        prepare();
        if ((machineState.flags[flag] & bitMask) != 0) {
            machineState.clocks += 2L;
            machineState.pc += 2;
        }
        else {
            machineState.clocks += 1L;
            machineState.pc += 1;
        }
        // When indirect is set, flag goes back to 0. Pcl is then written here because this method
        // does not call complete().
        if (indirect) {
            this.flag = 0;
        }
        machineState.flags[Flags.Pcl] = machineState.pc & 0xff;
    }

    public IBtfss() {
        this.bitmask = 0x3c00;
        this.bitvalue = 0x1c00;
        this.mnemonic = "BTFSS";
        this.type = OPERAND_TYPE_BITS;
        this.asmType = OPERAND_TYPE_BITS;
    }
}
