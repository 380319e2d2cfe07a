package calbezo.asm;

import calbezo.Processor;

/**
 * Splits assembly source into a Listing of tokens. Every source line, numbered from 1, starts
 * with a LineNumber followed by the line's tokens in order, whitespace and comments included.
 */
public class Parser {

  /** Radix of numbers written without a 0x or 0b prefix */
  int defaultRadix;

  /** Parse the given script into a Listing of tokens */
  public Listing parseFile(String script, Processor processor) throws AssemblerException {
    Listing list = new Listing();
    int lineNo = 0;
    int start = 0;

    while (start <= script.length()) {
      int end = script.indexOf('\n', start);
      if (end < 0) end = script.length();
      String line = script.substring(start, end);
      if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
      lineNo++;
      list.addElement(new LineNumber(lineNo, start));
      int listCommand = -1;

      int i = 0;
      while (i < line.length()) {
        char c = line.charAt(i);
        int begin = i;
        if (c == ' ' || c == '\t') {
          while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t')) i++;
          list.addElement(new WhitespaceToken(line.substring(begin, i), start + begin));
        } else if (c == ';') {
          i = line.length();
          list.addElement(new Comment(line.substring(begin), start + begin));
        } else if (c == ',') {
          i++;
          list.addElement(new Comma(start + begin));
        } else if (c == '=') {
          i++;
          list.addElement(new Command(Command.CMD_EQUALS, start + begin));
        } else if (OperatorToken.operatorList.indexOf(c) >= 0) {
          i++;
          list.addElement(new OperatorToken(String.valueOf(c), start + begin));
        } else if (Character.isDigit(c)) {
          int radix = defaultRadix;
          String prefix = line.substring(i, Math.min(i + 2, line.length())).toLowerCase();
          if (prefix.equals("0x") || prefix.equals("0b")) {
            radix = prefix.equals("0x") ? 16 : 2;
            i += 2;
          }
          int digits = i;
          while (i < line.length() && Character.digit(line.charAt(i), radix) >= 0) i++;
          try {
            int value = Integer.parseInt(line.substring(digits, i), radix);
            list.addElement(new IntToken(value, start + begin));
          } catch (NumberFormatException e) {
            throw new AssemblerException(lineNo, "Cannot read number '" + line.substring(begin, i) + "'");
          }
        } else if (Character.isLetter(c) || c == '_') {
          while (i < line.length() && (Character.isLetterOrDigit(line.charAt(i)) || line.charAt(i) == '_')) i++;
          Token tok = wordToken(line.substring(begin, i), start + begin, processor);
          if (tok instanceof Command && ((Command)tok).equals(Command.CMD_LIST))
            listCommand = list.size();
          list.addElement(tok);
        } else {
          throw new AssemblerException(lineNo, "Unexpected character '" + c + "'");
        }
      }

      // LIST options change the radix of the lines that follow, so they are read here already.
      if (listCommand >= 0) {
        list.setPosition(listCommand);
        parseListCommands(list, lineNo);
      }
      start = end + 1;
    }

    list.gotoStart();
    return list;
  }

  /** Make the token for a word: a command, an instruction, a special instruction or a label */
  Token wordToken(String word, int psn, Processor processor) {
    for (int i = 0; i < Command.commands.length; i++) {
      if (Command.commands[i].equalsIgnoreCase(word))
        return new Command(i, psn);
    }
    for (int i = 0; i < processor.instructionCount(); i++) {
      if (processor.getInstruction(i).getMnemonic().equalsIgnoreCase(word))
        return new InstructionToken(processor.getInstruction(i), psn);
    }
    int special = SpecialInstruction.getSpecialCode(word);
    if (special >= 0)
      return new InstructionToken(word, special, psn);
    return new StrToken(word, psn);
  }

  /**
   * Read the options after a LIST command up to the end of its line. "r=hex", "r=dec" or "r=oct"
   * sets the radix of plain numbers; other options such as "p=16f84" change nothing.
   */
  public void parseListCommands(Listing list, int lineNo) throws AssemblerException {
    Token tok;
    while ((tok = list.peekNextToken()) != null && !(tok instanceof LineNumber)) {
      list.getNextToken();
      if (tok.toString().equalsIgnoreCase("r") && list.peekNextToken() instanceof Command) {
        list.getNextToken();
        String radix = String.valueOf(list.getNextToken()).toLowerCase();
        if (radix.equals("hex")) defaultRadix = 16;
        else if (radix.equals("dec")) defaultRadix = 10;
        else if (radix.equals("oct")) defaultRadix = 8;
        else throw new AssemblerException(lineNo, "Unknown radix '" + radix + "' in LIST");
      }
    }
  }
}
