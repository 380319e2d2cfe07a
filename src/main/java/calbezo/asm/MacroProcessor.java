package calbezo.asm;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Macros are expanded during assembly so that real PIC Assembler is output.
 * This makes the listing easy to read and the assembly simple.
 */
public class MacroProcessor {

  /** 
   * Expand Macros in given listing. Macro definitions (MACRO/ENDM/LOCAL)
   * are collected and each macro name token is replaced by its expansion.
   */
  public static void expandMacros(Listing list) throws AssemblerException {

    Token tok;
    Token lastTok = null;
    boolean inMacro = false;
    int lineNo = -1;

    String macroName = null;
    Hashtable macros = new Hashtable();    // Store Macros here
    Vector macroDefinition = null;          // Current macro being parsed
    Hashtable localTable = null;            // Locals within cur. macro

    list.gotoStart();

    while( (tok = list.getAnyNextToken()) != null) {

      // Add all tokens while in macro
      if (tok instanceof LineNumber) {
        // Definition lines are flagged so both assembler passes skip them. Their LineNumbers are
        // kept in the definition to rebuild lines on expansion.
        if (inMacro)
          macroDefinition.addElement(tok);
        
        ((LineNumber)tok).setDefinition(inMacro);
        lineNo = ((LineNumber)tok).getLineNumber();

      } else if (tok instanceof Command &&
                 ((Command)tok).equals(Command.CMD_MACRO)) {

        // The macro name is the last non-whitespace token before MACRO.
        if (inMacro)
          { throw new AssemblerException(lineNo, "Cannot define a Macro within another macro definition."); }
        else if (! (lastTok instanceof StrToken))
          { throw new AssemblerException(lineNo, "Macro command must have a suitable lablel" ); }
        else {
          if (macros.containsKey(lastTok.toString()))
            { throw new AssemblerException(lineNo, "Macro '" + lastTok + "' is already defined."); }
          else {
            // Start a macro definition
            macroName = lastTok.toString();
            inMacro = true;
            macroDefinition = new Vector();
            localTable = new Hashtable();


            // Skip the rest of the line with the command on it, up to the next LineNumber
            while(list.peekAnyNextToken() != null && !(list.peekAnyNextToken() instanceof LineNumber))
              list.getAnyNextToken();

          }
        }

      } else if (tok instanceof Command &&
                 ((Command)tok).equals(Command.CMD_ENDM)) {

        if (inMacro == false)
          { throw new AssemblerException(lineNo, "Unexpected End Macro command encountered."); }
        else {
          // Add definition to macro list
          
          macros.put(macroName, macroDefinition);
          inMacro = false;
        }

      } else if (tok instanceof Command &&
                 ((Command)tok).equals(Command.CMD_LOCAL)) {

        if (inMacro == false)
          { throw new AssemblerException(lineNo, "Local command is only valid in a macro definition"); }
        else {
          tok = list.getNextToken();
          if (tok != null && tok instanceof StrToken) {
            if (localTable.containsKey(tok.toString()))
              { throw new AssemblerException(lineNo, "Local '" + tok + "' is already defined in this Macro"); }
            else {
              // There is one LocalToken per local name in a macro. Every use shares it, so one
              // increment per expansion renames all uses alike.
              LocalToken locTok = new LocalToken(macroName, tok.toString(), -1);
              localTable.put(tok.toString(), locTok);
            }
          } else {
            throw new AssemblerException(lineNo, "Local command must be followed by a label");
          }
        }

      } else if (tok instanceof StrToken) {
        if (inMacro) {
          // Inside a definition tokens are only collected. Macro names in a body expand when the
          // outer macro is called.
          if (localTable.containsKey(tok.toString())) {
            // Local within Macro definition
            macroDefinition.addElement(localTable.get(tok.toString()));
          } else {
            macroDefinition.addElement(tok);
          }
        } else if (inMacro == false && macros.containsKey(tok.toString())) {
          // Macro Request
          list.removeElementAt(list.getPosition());
          expandMacro(list, lineNo, macros, tok.toString());
          // The pointer is on the token after the call; step back so the loop reads it next.
          list.setPosition(list.getPosition()-1);
        }
      } else {
        if (inMacro) {
          macroDefinition.addElement(tok);
        }
      }

      // Whitespace and comments are ignored so the label before MACRO is found across spaces.
      if (!(tok instanceof WhitespaceToken || tok instanceof Comment))
        lastTok = tok;
    }

    if (inMacro) {
      throw new AssemblerException(-1, "Macro definition has no end by end of file.");
    }
  }


  /** Expands given macro at specified point in the Listing */
  public static void expandMacro(Listing list, int lineNo, Hashtable macros, String macroName) {
    Vector macro = (Vector)macros.get(macroName);
    Vector localList = new Vector();

    for(int i=0; i < macro.size(); i++) {
      Token tok = (Token)macro.elementAt(i);
      if (tok instanceof LocalToken) {
        // localList makes each LocalToken increment once per expansion even when it is used
        // several times.
        if (!localList.contains(tok)) {
          ((LocalToken)tok).increment();
          localList.addElement(tok);
        }

        // Inserted as a plain StrToken so the passes treat it as an ordinary label.
        list.insertToken(new StrToken(((LocalToken)tok).getLabel(), tok.getPosition()));

      } else if (tok instanceof StrToken && macros.containsKey(tok.toString())) {
        // Nested macro expansion
        expandMacro(list, lineNo, macros, tok.toString());
      } else if (tok instanceof LineNumber) {
        // The last element is the ENDM line's LineNumber, which holds no body tokens.
        if (i == macro.size()-1) break;     // Stop BEFORE final Line Number

        // Use the calling line's number, remembering the definition's line
        LineNumber tmpLine = new LineNumber(lineNo, -1);
        tmpLine.setMacro(((LineNumber)tok).getLineNumber());
        list.insertToken(tmpLine);

      } else {
        if (tok instanceof InstructionToken) {
          // Each expansion gets its own copy of the instruction.
          InstructionToken copy;
          InstructionToken itok = ((InstructionToken)tok);
          if (itok.isSpecial()) {
            copy = new InstructionToken(itok.getMnemonic(), itok.getSpecial(), itok.getPosition());
          } else {
            copy = new InstructionToken(itok.getInstruction(0), itok.getPosition());
          }
          list.insertToken(copy);
        } else {
          list.insertToken(tok);
        }
      }
    }
  }
}
