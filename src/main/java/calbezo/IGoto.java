/*
 * Simulates GOTO in two clocks. It sets pc directly to address without pushing anything onto the
 * stack, and copies the low byte of the new pc into Pcl.
 */
package calbezo;

class IGoto extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** GOTO k **
        // jump
        machineState.clocks += 2L;
        machineState.pc = address;
        machineState.flags[Flags.Pcl] = machineState.pc & 0xff;
    }

    public IGoto() {
        this.bitmask = 0x3800;
        this.bitvalue = 0x2800;
        this.mnemonic = "GOTO";
        this.type = OPERAND_TYPE_ADDRESS;
        this.asmType = OPERAND_TYPE_ADDRESS;
    }
}
