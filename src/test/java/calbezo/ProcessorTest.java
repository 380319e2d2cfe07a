/*
 * Runs assembled programs on a Processor without any window. load assembles the source and hands
 * the listing to loadListing with a fast-mode flag, steps calls stepPic repeatedly, and hex
 * returns the saved program image as text. The tests check memory size, disassembly, cycle counts,
 * the threads of overPic and runPic, the hex save and load round trip, rejected hex files, and
 * register banks. Several tests reload the same Processor between their parts.
 */
package calbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;

import org.junit.Test;

import calbezo.asm.Assembler;

public class ProcessorTest {

  /**
   * JUnit makes a new instance for each test method, so each test starts with a new Processor.
   */
  Processor processor = new Processor();

  void load(String source, boolean fastMode) throws Exception {
    processor.loadListing(new Assembler(processor).assemble(source), fastMode);
  }

  void steps(int count) {
    for (int i = 0; i < count; i++)
      processor.stepPic();
  }

  String hex() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    processor.saveBinary(new OutputStreamWriter(out));
    return out.toString();
  }

  /**
   * overPic and runPic work on another thread, so this polls every 20 ms for up to about 2 s
   * before asserting that it has stopped.
   */
  void waitStopped() throws Exception {
    for (int i = 0; i < 100 && processor.getState() != Processor.STATE_STOPPED; i++)
      Thread.sleep(20);
    assertEquals(Processor.STATE_STOPPED, processor.getState());
  }

  @Test
  public void loadsOrgGapsAndDataAndNamesJumpTargets() throws Exception {
    load("  org 0\n  goto start\n  org 4\nstart call sub\nstop goto stop\nsub return\n  dw 0x3400", true);
    // getMemSize gives the highest used address, not a count: the dw after return lands at 7 and
    // gives 7, and two instructions give 1. The gap before org 4 disassembles as NOP.
    assertEquals(7, processor.getMemSize());
    assertEquals("0001:0000              NOP     ", processor.disassemble(1));
    // A jump or call target is named L followed by its four-digit hex address.
    assertEquals("0005:2805  L0005       GOTO    L0005", processor.disassemble(5));
    assertEquals("0006:0008  L0006       RETURN  ", processor.disassemble(6));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    processor.saveDisassembly(new OutputStreamWriter(out));
    String text = out.toString();
    assertTrue(text, text.contains("      Status     equ   0x03\n"));
    assertTrue(text, text.contains("\n      org 0x0000\n\n            GOTO    L0004\n"));
    assertTrue(text, text.endsWith("L0006       RETURN  \n            RETLW   0x00\n"));

    load("  nop\n  decfsz 0x0C,1", true);
    assertEquals(1, processor.getMemSize());
  }

  @Test
  public void stepOverAndRunStop() throws Exception {
    // overPic runs the call through its return and stops at PC 1 after 5 clocks (call 2, movlw 1,
    // return 2).
    load("  call sub\n  nop\nhere goto here\nsub movlw 7\n  return", true);
    processor.overPic();
    waitStopped();
    assertEquals(1, processor.getPC());
    assertEquals(7, processor.getW());
    assertEquals(5, processor.getClocks());

    processor.stepPic();
    processor.runPic();
    Thread.sleep(100);
    processor.stopThread();
    waitStopped();
    assertEquals(2, processor.getPC());

    // retfie returns to address 1 and sets bit 7 (0x80) of register 0x0B.
    load("  call handler\nhere goto here\nhandler retfie", true);
    steps(2);
    assertEquals(1, processor.getPC());
    assertEquals(0x80, processor.getFlag(0x0B));
  }

  @Test
  public void countingAndRotating() throws Exception {
    // Without fast mode, two steps run clrf and one decfsz, leaving 0xFF at PC 2. With fast mode,
    // the second step finishes the whole countdown, counted as 2 + 3 × 255 clocks, and stops at PC
    // 3.
    String source = "  clrf 0x0C\nloop decfsz 0x0C,1\n  goto loop\n  movlw 0xC0\n  movwf 0x0C\n"
        + "  bcf 3,0\n  rlf 0x0C,1\n  rlf 0x0C,0";
    load(source, false);
    steps(2);
    assertEquals(0xFF, processor.getFlag(0x0C));
    assertEquals(2, processor.getPC());

    load(source, true);
    steps(2);
    assertEquals(2 + 3 * 255, processor.getClocks());
    assertEquals(3, processor.getPC());
    steps(4);
    // rlf of 0xC0 with carry clear stores 0x80 and sets carry; the next rlf shifts that carry in
    // and puts 0x01 in W, with carry set again.
    assertEquals(0x80, processor.getFlag(0x0C));
    assertEquals(1, processor.getFlag(3) & 3);
    steps(1);
    assertEquals(0x01, processor.getW());
    assertEquals(1, processor.getFlag(3) & 3);
  }

  @Test
  public void hexRoundTripKeepsProgramDataAndFuses() throws Exception {
    load("  movlw 1\n  goto 0\n  org 0x2100\n  dw 0x80, 0x12", true);
    // Saving, loading and saving again must give the same text, so program words and data words
    // both survive the round trip.
    String saved = hex();
    assertTrue(saved, saved.startsWith(":0400000001300028A3\n"));
    assertTrue(saved, saved.endsWith(":044200008000120028\n:00000001FF\n"));

    assertEquals(5, processor.loadBinary(new java.io.InputStreamReader(
        new java.io.ByteArrayInputStream(saved.getBytes())), true));
    assertEquals(1, processor.getMemSize());
    assertEquals(1, processor.getDataSize());
    assertEquals(saved, hex());

    // A record that load accepts is written out again unchanged by the next save.
    processor.loadBinary(new java.io.InputStreamReader(
        new java.io.ByteArrayInputStream(":02400E00F13F80\n:00000001FF\n".getBytes())), true);
    assertTrue(hex().contains(":02400E00F13F80\n"));
  }

  @Test
  public void badHexFilesAreRefused() {
    // Each bad file must fail with its own message, compared through the exception's toString.
    String[] files = {"garbage", ":0100000001FE\n:0100000101FD", ":010000000100", ":01000000ZZ00"};
    String[] messages = {"Incorrect file format at line 1", "Non-data line in file at 2",
        "File checksum error at line 1", "Cannot read number from file at line 1"};
    for (int i = 0; i < files.length; i++) {
      try {
        processor.loadBinary(new java.io.InputStreamReader(
            new java.io.ByteArrayInputStream(files[i].getBytes())), true);
      } catch (Exception e) {
        assertEquals(messages[i], e.toString());
        continue;
      }
      throw new AssertionError("accepted " + files[i]);
    }
  }

  @Test
  public void readsTheEeprom() throws Exception {
    // Two data words are placed with org 0x2100, and the program's read leaves the second one,
    // 0x92, in W.
    load("  movlw 1\n  movwf 9\n  bsf 3,5\n  bsf 8,0\n  bcf 3,5\n  movf 8,0\n"
        + "  org 0x2100\n  dw 0x11, 0x92", true);
    steps(6);
    assertEquals(0x92, processor.getW());
  }

  @Test
  public void registersInBankOneAndReset() throws Exception {
    // With bit 5 of register 3 set, movwf 6 writes 0x86. reset clears that bit and register 6 but
    // keeps the values in 0x86 and 0x0C.
    load("  movlw 0xAA\n  bsf 3,5\n  movwf 6", true);
    steps(3);
    processor.setFlag(0x0C, 0x42);
    assertEquals(0x42, processor.getFlag(0x0C));

    processor.reset();
    assertEquals(0, processor.getFlag(3) & 0x20);
    assertEquals(0, processor.getFlag(6));
    assertEquals(0xAA, processor.getFlag(0x86));
    assertEquals(0x42, processor.getFlag(0x0C));
  }
}
