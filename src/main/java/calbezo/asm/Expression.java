package calbezo.asm;

import java.util.Hashtable;
import java.util.Stack;

/** 
 * Determines the value of an Expression.
 * Operators in Expressions are allowed and are evaluated in the standard
 * mathmatical order.
 * Note labels represent a number, so are allowed in Expressions.
 */
public class Expression {

  /** 
   * Extract the expression from a given listing, starting from
   * current position.
   */
  public static int evaluate(Listing list, Hashtable labels, int lineNo) throws AssemblerException {

    // negate marks a unary minus, which is applied to the next value pushed and then cleared. Before
    // '(' it becomes -1 times the bracket, e.g. -(2+3) = -5.
    boolean negate;

    /** Temporary storage for Operators and Values */
    Token tok, lastTok = null;
    Stack opStack = new Stack();
    Stack valueStack = new Stack();

    negate = false;

    // Extract tokens until none left or we find one that isn't relevant.
    loop:
    while( (tok = list.getNextToken()) != null) {

      if (tok instanceof OperatorToken) {
        OperatorToken opTok = (OperatorToken)tok;
        if (negate && opTok.equals(OperatorToken.OP_OPEN)) {
          valueStack.push(new Integer(-1));
          opStack.push(new OperatorToken("*", opTok.getPosition()));
        }
        negate = false;

        // A closing bracket evaluates everything back to its matching open bracket, then discards
        // that bracket.
        if (opTok.equals(OperatorToken.OP_CLOSE)) {
          // Evaluate remainder until we reach a matching Open bracket
          while(opStack.size() > 0 && !((OperatorToken)opStack.peek()).equals(OperatorToken.OP_OPEN)) {
            expressionEvaluate(opStack, valueStack, lineNo);
          }

          if (opStack.size() == 0) {
            throw new AssemblerException(lineNo, "Expression has closing bracket ')' without matching open bracket ')'");
          } else {
            opStack.pop();
          }
        } else {
          // If Minus, 10 - 20*2 = 10 - (20 * 2) = -30
          // Filter out Minus Sign at the start or following another operator but ')'
          if (opTok.equals(OperatorToken.OP_MINUS) && (lastTok == null ||
              (lastTok instanceof OperatorToken && !((OperatorToken)lastTok).equals(OperatorToken.OP_CLOSE))))
            negate = true;
          else {
            // Remove any operators of higher precendence from stack (ie pop to Output)
            while(opStack.size() > 0 && !((OperatorToken)opStack.peek()).equals(OperatorToken.OP_OPEN) &&
                  opTok.getPrecedence() <= ((OperatorToken)opStack.peek()).getPrecedence())
              expressionEvaluate(opStack, valueStack, lineNo);

            opStack.push(opTok);
          }
        }

      } else if (tok instanceof StrToken || tok instanceof IntToken) {
        if (tok instanceof StrToken) {

          // A label is allowed only at the start or after an operator. In the first pass only
          // labels defined earlier are in the table, so ORG, EQU and DW cannot refer forward.
          if (lastTok == null || lastTok instanceof OperatorToken) {
            if (labels.containsKey(tok.toString())) {

              if (negate == false)
                valueStack.push(labels.get(tok.toString()));
              else
                valueStack.push(new Integer(-((Integer)labels.get(tok.toString())).intValue()));

              negate = false;

            } else {
              throw new AssemblerException(lineNo, "Expression contains an undefined label '" + tok + "'");
            }
          } else {
            throw new AssemblerException(lineNo, "Unexpected label '" + tok + "' in expression.");
          }

        } else { // ie Integer

          // Integers have no position check. "5 5" leaves two values and fails below with "missing
          // an operator".
          if (negate == false)
            valueStack.push(new Integer(((IntToken)tok).intValue()));
          else
            valueStack.push(new Integer(-((IntToken)tok).intValue()));

          negate = false;
        }

      } else {
        // Break from Expression to process Comment/WhiteSpace etc.
        break loop;
      }

      lastTok = tok;
    }

    // Move List pointer back one so next is character that
    // ended the Expression.
    list.setPosition(list.getPosition()-1);

    // Process remaining tokens in opStack, valueStack
    while(opStack.size() > 0) {

      if (valueStack.size() < 2) {
        // A lone minus with one value, e.g. "5-", returns -5 at once.
        if (((OperatorToken)opStack.peek()).equals(OperatorToken.OP_MINUS) &&
            valueStack.size() == 1) {
          return -((Integer)valueStack.pop()).intValue();
        } else
          throw new AssemblerException(lineNo, "Expression is not valid.");
      } else {
        expressionEvaluate(opStack, valueStack, lineNo);
      }
    }

    if (valueStack.size() == 0) {
      throw new AssemblerException(lineNo, "Expected numeric expression missing");
    } else if (valueStack.size() != 1) {
      throw new AssemblerException(lineNo, "Expression missing an operator?");
    }

    return ((Integer)valueStack.pop()).intValue();
  }

  /** Evaluate last two operators on stacks */
  public static void expressionEvaluate(Stack opStack, Stack valueStack, int lineNo) throws AssemblerException {
    int right, left;

    // The right operand is popped first, so the order is kept for - and /, e.g. values 10,3 with
    // '-' give 7. At least two values must be on the stack.
    right = ((Integer)valueStack.pop()).intValue();
    left = ((Integer)valueStack.pop()).intValue();

    OperatorToken optok = ((OperatorToken)opStack.pop());
    int value = optok.process(left, right, lineNo);
    valueStack.push(new Integer(value));
  }
}
