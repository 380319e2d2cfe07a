/*
 * Simulates CALL in two clocks. It pushes the return address pc+1 onto an eight-entry circular
 * stack and jumps to address.
 */
package calbezo;

class ICall extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** CALL k **
        machineState.clocks += 2L;
        // The pointer is advanced before the store and wraps with & 0x07, so it goes from 7 to 0.
        // A ninth nested call therefore overwrites the oldest entry.
        machineState.stackPtr = (machineState.stackPtr + 1) & 0x07;
        machineState.stack[machineState.stackPtr] = machineState.pc + 1;
        machineState.pc = address;
        machineState.flags[Flags.Pcl] = machineState.pc & 0xff;
   }

    public ICall() {
        this.bitmask = 0x3800;
        this.bitvalue = 0x2000;
        this.mnemonic = "CALL";
        this.type = OPERAND_TYPE_ADDRESS;
        this.asmType = OPERAND_TYPE_ADDRESS;
    }
}
