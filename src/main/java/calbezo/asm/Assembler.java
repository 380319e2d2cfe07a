package calbezo.asm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import calbezo.PicException;
import calbezo.Processor;

/**
 * Implements an assembler.
 * Assembly code is parsed into a Listing which is returned.
 */
public class Assembler extends Parser {

  Processor processor;

  /** Assemble the given Script Content. Returns a Listing object */
  public Listing assemble(String script) throws AssemblerException, PicException {
    Listing listing = parseFile(script, processor);
    // Macros are expanded before the first pass so that expanded instructions are counted in
    // addresses and their labels are recorded.
    MacroProcessor.expandMacros(listing);
    // The first pass fixes every label's value, so the second pass can resolve operands that refer
    // to labels defined later in the file.
    Hashtable labels = firstPass(listing);
    secondPass(listing, labels);
    return listing;
  }

  /** Return a String version of a Listing*/
  public String listingToString(Listing list) {
    StringBuffer out = new StringBuffer();
    Token tok;
    list.gotoStart();

    while((tok = list.getAnyNextToken()) != null) {
      // Every LineNumber except one at position 0 starts a new output line, so the text has no
      // leading newline.
      if (tok instanceof LineNumber && list.getPosition() > 0) out.append("\n");
      out.append(tok.toString());
    }

    return out.toString();
  }

  /** Return a Vector version of a Listing*/
  public Vector listingToVector(Listing list, Hashtable lineLookup) {
    StringBuffer out = new StringBuffer();
    Token tok;
    list.gotoStart();

    Vector result = new Vector();
    int address = 0;
    while((tok = list.getAnyNextToken()) != null) {
      // Each LineNumber after the start flushes the text gathered for the previous line. It then
      // begins a new line whose Vector index is the size after the flush.
      if (tok instanceof LineNumber) {
        if (list.getPosition() > 0) {
          result.addElement(out.toString());
          out = new StringBuffer();
        }

        if (lineLookup != null) {
          address = ((LineNumber)tok).getAddress();
          lineLookup.put(new Integer(address), new Integer(result.size()));
        }

        out.append(tok.toString() + "\t");
      } else {

        if (tok instanceof InstructionToken) {
          InstructionToken instToken = (InstructionToken)tok;
          // The first opcode uses the line's address, so i starts at 1. Each further opcode of a
          // multi-opcode instruction maps the next address to the same line.
          for(int i=1; i < instToken.countOpcodes(); i++) {
            if (lineLookup != null)
              lineLookup.put(new Integer(++address), new Integer(result.size()));
          }
        }

        out.append(tok.toString());

      }
    }
    result.addElement(out.toString());

    return result;
  }
 
  /**
   *
   * First Pass:
   * ===========
   * Code Label == Address
   * Address defined by ORG command, or self-defining DW lines.
   * Label addresses are stored in a 'Hashtable' for lookup in the next pass.
   * For EQU, the value is the value specified (calculated).
   * Values calculated by DW are stored in the LineNumber for the next pass.
   * Count instructions to determine address.
   * Labels defined by EQU are added to Hashtable. All other labels
   * are set to the address of the closest preceeding Line Number.
   * Fill in the address of EVERY line in the LineNumber tokens.
   *
   * Exceptions thrown for:
   *  More than one instruction on one line.
   *  A label defined twice or left undefined.
   *  EQU without a label.
   *  Expression problems.
   *
   *
   */
  public Hashtable firstPass(Listing list) throws AssemblerException {
    Token tok;
    Token lastTok = null;
    LineNumber lineToken = null;
    int address = 0;
    int lineNo = -1;

    int instCount = 0; // Counts instructions on one line
    
    Hashtable labels = new Hashtable();
    Hashtable fwdRefs = new Hashtable();

    list.gotoStart();

    while((tok = list.getNextToken()) != null) {

      // The address is stored before the line's tokens are handled. A code label therefore gets
      // the address of the line's first instruction, and ORG only affects later lines.
      if (tok instanceof LineNumber) {
        lineToken = (LineNumber)tok;
        lineNo = lineToken.getLineNumber();
        lineToken.setAddress(address);
        instCount = 0;
        
      } else {
        // Tokens inside a macro definition are templates and are not counted; only their expanded
        // copies take addresses. A LineNumber must come before any other token, or lineToken is
        // still null here.
        if (lineToken.isDefinition())
          continue;

        if (tok instanceof Command) {
          Command com = (Command)tok;
          if (com.equals(Command.CMD_ORG)) {
            address = Expression.evaluate(list, labels, lineNo);

          } else if (com.equals(Command.CMD_EQU) || com.equals(Command.CMD_EQUALS)) {

            // lastTok is the label on the line. It was put into fwdRefs when seen and is removed
            // once EQU gives it a value.
            if (!(lastTok instanceof StrToken)) {
              throw new AssemblerException(lineNo, "EQU command without preceeding label");
            } else {
              int value = Expression.evaluate(list, labels, lineNo);
              labels.put(lastTok.toString(), new Integer(value));
              fwdRefs.remove(lastTok.toString());
            }

          } else if (com.equals(Command.CMD_DW)) {
            int value;
            while(true) {
              // Expression.evaluate stops on the token before the one that ended the expression,
              // so the peek below sees a following comma.
              value = Expression.evaluate(list, labels, lineNo);

              lineToken.addData(new Integer(value));

              // Each DW value takes one address, e.g. "dw 1,2,3,0b0101" stores four words and
              // advances the address by 4.
              address++;
              if (list.peekNextToken() instanceof Comma)
                list.getNextToken();
              else
                break;
            }
          } else if (com.equals(Command.CMD_LIST)) {
            parseListCommands(list, lineToken.getLineNumber());
          }

        } else if (tok instanceof StrToken && lastTok instanceof LineNumber) {
          if (labels.containsKey(tok.toString())) {
            throw new AssemblerException(lineNo, "Label '" + tok + "' is already defined.");
          } else {
            // previousToken includes whitespace. Only a label placed directly after the LineNumber
            // takes the line address. Any other label waits in fwdRefs for an EQU on that line.
            if (list.previousToken() instanceof LineNumber)
              labels.put(tok.toString(), new Integer(lineToken.getAddress()));
            else
              fwdRefs.put(tok.toString(), new Integer(lineToken.getLineNumber()));
          }
        } else if (tok instanceof InstructionToken) {
          instCount++;
          if (instCount > 1) throw new AssemblerException(lineNo, "Cannot have more than one instruction on a line!");
          
          if (lineToken.isDefinition())
            continue;
          // Special instructions can take several addresses, so the count comes from the token
          // rather than 1.
          address += ((InstructionToken)tok).countOpcodes();
        }
      }

      lastTok = tok;
    }

    if (!fwdRefs.isEmpty()) {
      // Only one undefined label is reported, and which one depends on Hashtable enumeration
      // order.
      String ref = (String)fwdRefs.keys().nextElement();
      int refLine = ((Integer)fwdRefs.get(ref)).intValue();
      throw new AssemblerException(refLine, "Label '" + ref + "' is undefined.");
    }

    return labels;
  }

  /**
   * Second Pass:
   * ============
   * Opcodes for Instruction are generated and Instruction objects created.
   *
   */
  public void secondPass(Listing list, Hashtable labels) throws AssemblerException, PicException {
    Token tok;

    LineNumber lineToken = null;
    int lineNo = -1;

    list.gotoStart();

    while((tok = list.getNextToken()) != null) {

      if (tok instanceof LineNumber) {
        lineToken = (LineNumber)tok;
        lineNo = lineToken.getLineNumber();
        
      } else {
        // Lines inside macro definitions are skipped here too, matching the first pass.
        if (lineToken.isDefinition())
          continue;
          
        if (lineToken != null && tok instanceof InstructionToken) {
          InstructionToken instTok = (InstructionToken)tok;
          instTok.assemble(list, labels, lineNo, processor);
          
          for(int i=0; i < instTok.countOpcodes(); i++) {
            // Opcodes are appended after any data added in the first pass, so this pass must run
            // only once per listing.
            lineToken.addData(new Integer(instTok.getOpcode(i)));
          }
        }
      }
    }
  }


  // ================= TEST PROGRAM =============================================
  /** For testing */
  public static void main(String[] args) {

    String script = ";this is a test...\n" +
                    " myLabel     equ 0x23\n" +
                    " another     equ 2+3\n" +
                    " yetAnother  equ 2*3+4\n" +
                    "\n" +
                    "          org 0\n" +
                    "          dw 12\n" +
                    "          dw 1,2,3,0b0101\n" +
                    "\n" +
                    "delay    macro\n" +
                    "          local myLab\n" +
                    "myLab    goto  myLab+1\n" +
                    "          endm\n" +
                    "\n" +
                    "          org 1024\n" +
                    "main     Goto main\n" +
                    "          delay\n" +
                    "          incf myLabel";


    System.out.println("Test Script is: ");
    System.out.println(script);

    System.out.println("\n==================================================");

    try {
      Processor processor = new Processor();
      Assembler assembler = new Assembler(processor);
      // These steps mirror assemble() but print the label table between the passes.
      Listing list = assembler.parseFile(script, processor);
      MacroProcessor.expandMacros(list);
      Hashtable labels = assembler.firstPass(list);

      Enumeration en = labels.keys();
      while(en.hasMoreElements()) {
        String label = (String)en.nextElement();
        System.out.println("  Label " + label + " = " + labels.get(label));
      }

      assembler.secondPass(list, labels);
      String prg = assembler.listingToString(list);

      System.out.println("Result is: ");
      System.out.println(prg);

    } catch(AssemblerException err) {
      System.out.println(err.toString());
    } catch(PicException pe) {
      System.out.println(pe.toString());
    }
  }


  /** Create an Assembler associated with a processor */
  public Assembler(Processor processor) {
    super();
    this.processor = processor;
    // Set after super() so it overrides any value the Parser constructor leaves.
    this.defaultRadix = 10;
  }
}
