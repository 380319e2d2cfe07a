/*
 * Assembles small sources with a fresh Assembler and checks the results in two ways. words joins
 * the data words held by each LineNumber token as hex, and errorLine returns the line of the
 * AssemblerException that is thrown, failing the test if none is. The tests cover the parser's
 * token kinds, the LIST radix, special mnemonics, macros, labels, expressions and operand range
 * checks.
 */
package calbezo.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import calbezo.Processor;
import calbezo.Util;

public class AssemblerTest {

  Processor processor = new Processor();

  /** The words of every line of the assembled source, in order */
  String words(String source) throws Exception {
    // Only LineNumber tokens are read; each one's data vector holds the words its line assembled
    // to, and the words are joined with spaces.
    Listing list = new Assembler(processor).assemble(source);
    StringBuffer out = new StringBuffer();
    Token tok;
    list.gotoStart();
    while ((tok = list.getNextToken()) != null) {
      if (tok instanceof LineNumber) {
        Vector data = ((LineNumber)tok).getData();
        for (int i = 0; i < data.size(); i++)
          out.append(Util.wordString(((Integer)data.elementAt(i)).intValue())).append(" ");
      }
    }
    return out.toString().trim();
  }

  int errorLine(String source) throws Exception {
    try {
      new Assembler(processor).assemble(source);
    } catch (AssemblerException e) {
      // The message must begin with "At:<line> >", the form the emulator shows for errors.
      assertTrue(e.toString().startsWith("At:" + e.getLineNumber() + " >"));
      return e.getLineNumber();
    }
    fail("no error");
    return 0;
  }

  @Test
  public void assemblesTheExampleIntoWordsAndAListing() throws Exception {
    String source = "        list p=16f84, r=dec\n"
        + "count   equ 0x0C\n"
        + "        org 0\n"
        + "start   movlw 5\n"
        + "        movwf count\n"
        + "loop    decfsz count,1\n"
        + "        goto loop\n"
        + "        skpz\n"
        + "        bz start\n"
        + "        end";
    // loop is at address 2, so goto loop is 2802. skpz is 1D03 from SpecialInstruction.last, and
    // bz start is 1903 followed by 2800 plus address 0.
    assertEquals("3005 008C 0B8C 2802 1D03 1903 2800", words(source));

    Assembler assembler = new Assembler(processor);
    Hashtable lookup = new Hashtable();
    // lookup maps an address to its row: skpz at address 4 is on row 7, and the second word of bz,
    // at address 6, is on row 8.
    Vector rows = assembler.listingToVector(assembler.assemble(source), lookup);
    assertEquals(10, rows.size());
    assertTrue((String)rows.elementAt(9), ((String)rows.elementAt(9)).endsWith("end"));
    assertEquals(new Integer(7), lookup.get(new Integer(4)));
    assertEquals(new Integer(8), lookup.get(new Integer(6)));

    assertEquals(2, errorLine("  nop\n  goto nowhere"));
  }

  @Test
  public void parserTokenRules() throws Exception {
    Assembler assembler = new Assembler(processor);
    // 0x1F and 0b11 become IntTokens 31 and 3, Equ is a Command whatever its case, and
    // listingToString shows mnemonics in upper case and numbers in decimal.
    Listing list = assembler.parseFile("lab  MovLW 0x1F+0b11 ; note\n Equ ,(a-2)/3*4^1", processor);
    Class[] expected = {LineNumber.class, StrToken.class, WhitespaceToken.class,
        InstructionToken.class, WhitespaceToken.class, IntToken.class, OperatorToken.class,
        IntToken.class, WhitespaceToken.class, Comment.class, LineNumber.class,
        WhitespaceToken.class, Command.class, WhitespaceToken.class, Comma.class,
        OperatorToken.class, StrToken.class, OperatorToken.class, IntToken.class,
        OperatorToken.class, OperatorToken.class, IntToken.class, OperatorToken.class,
        IntToken.class, OperatorToken.class, IntToken.class};
    assertEquals(expected.length, list.size());
    for (int i = 0; i < expected.length; i++)
      assertEquals("token " + i, expected[i], list.elementAt(i).getClass());
    assertEquals(31, ((IntToken)list.elementAt(5)).intValue());
    assertEquals(3, ((IntToken)list.elementAt(7)).intValue());
    String text = assembler.listingToString(list);
    assertTrue(text, text.endsWith(" lab  MOVLW 31+3 ; note\n0002:FFFF:      equ ,(a-2)/3*4^1"));

    // Plain numbers follow the LIST radix on the lines after it.
    assertEquals("300A 3010 3008", words("  movlw 10\n  list r=hex\n  movlw 10\n  list p=16f84, r=oct\n  movlw 10"));
    assertEquals(2, errorLine("  nop\n  movlw 5 # 3"));
    // bin is not a known LIST radix.
    assertEquals(1, errorLine("  list r=bin"));
  }

  @Test
  public void specialMnemonics() throws Exception {
    // addcf 5,0 gives 1803, then 0A00 + 5; adddcf 5 takes d = 1, giving 0A00 + 5 + 0x80 = 0A85;
    // negf 5,0 gives 0980 + 5, then 0A05.
    assertEquals("1803 0A05 1883 0A85 1803 0385 1883 0305 0985 0A05",
        words(" addcf 5,0\n adddcf 5\n subcf 5,1\n subdcf 5,0\n negf 5,0"));
    assertEquals("2807 1803 2807 1883 2807 1903 2807 1C03 2807 1C83 2807 1D03 2807",
        words(" b 7\n bc 7\n bdc 7\n bz 7\n bnc 7\n bndc 7\n bnz 7"));
    assertEquals("1003 1083 1103 1403 1483 1503 1C03 1C83 1D03 1803 1883 1903 0805 0885",
        words(" clrc\n clrdc\n clrz\n setc\n setdc\n setz\n skpc\n skpdc\n skpz\n"
            + " skpnc\n skpndc\n skpnz\n movfw 5\n tstf 5"));
    // A two-word special moves the addresses of the labels after it.
    assertEquals("1903 2802 1003", words(" bz there\nthere clrc"));
    // A destination of 2 is outside 0..1.
    assertEquals(1, errorLine(" addcf 5,2"));
  }

  @Test
  public void selfTestPrintsLabelsAndListing() {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer));
    try {
      // Assembler.main prints to System.out, which is captured and then restored in finally even
      // if main throws.
      Assembler.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String printed = buffer.toString();
    assertTrue(printed, printed.contains("Label main = 1024"));
    assertTrue(printed, printed.contains("Label delay_myLab_2 = 1025"));
    assertTrue(printed, printed.contains("0010:0400:2C00 main     GOTO main"));
    assertTrue(printed, printed.contains("2C02 delay_myLab_2    GOTO  delay_myLab_2+1"));
    assertTrue(printed, printed.contains("0012:0402:0AA3"));
  }

  @Test
  public void macrosExpandAtTheirCalls() throws Exception {
    assertEquals("0A8C 0A8C 2800",
        words("twice macro\n incf 0x0C,1\n incf 0x0C,1\n endm\nstart twice\n goto start"));
    // local gives each expansion its own label, so the second expansion's here is at 1, and here+1
    // jumps to 2.
    assertEquals("2801 2802",
        words("jump macro\n local here\nhere goto here+1\n endm\n jump\n jump"));
    // An error in a macro body is reported at the line of the call (8), not at the body.
    assertEquals(8, errorLine("ok macro\n nop\n endm\nbad macro\n goto nowhere\n endm\n ok\n bad"));
    assertEquals(4, errorLine("m macro\n nop\n endm\nm macro\n endm"));
  }

  @Test
  public void labelsFromEquAndEquals() throws Exception {
    // count = 0x20 gives movwf 0x80 + 0x20 = 00A0; other is 0x20 − 0x0F = 0x11, giving 0091.
    assertEquals("00A0 0091", words("count = 0x20\nother equ count-0x0F\n movwf count\n movwf other"));
    assertEquals(3, errorLine(" nop\nlab nop\nlab nop"));
    // equ without a label before it is an error.
    assertEquals(1, errorLine(" equ 5"));
  }

  @Test
  public void expressions() throws Exception {
    // -5 is kept as the 8-bit 0xFB, * binds tighter than +, and 2^3 gives 8.
    assertEquals("3003 3003 30FB 300E 3014 3008 30FB",
        words(" movlw (5)-2\n movlw -2+5\n movlw -5\n movlw 2+3*4\n movlw (2+3)*4\n movlw 2^3\n"
        + " movlw -(2+3)"));
    assertEquals(1, errorLine(" movlw 5/0"));
    assertEquals(1, errorLine(" movlw (5"));
    assertEquals(1, errorLine(" movlw 5)"));
  }

  @Test
  public void operandsOfRealInstructions() throws Exception {
    // decf without a destination defaults to 1, giving the same 038C as decf 0x0C,1.
    assertEquals("030C 038C 038C 1683 0065 0008", words(" decf 0x0C,0\n decf 0x0C,1\n decf 0x0C\n"
        + " bsf 3,5\n tris 5\n return"));
    // Bit 8 is out of range, address 2048 is past 2047, and bsf without a bit operand fails.
    assertEquals(1, errorLine(" bsf 3,8"));
    assertEquals(1, errorLine(" goto 2048"));
    assertEquals(1, errorLine(" bsf 3"));
  }
}
