package calbezo.asm;

/** Operator ( ) + - * / ^ in an expression. */
class OperatorToken extends Token {

  /** Order of operators in precedence */
  static String operatorList = ")+-*/^(";

  static final int OP_CLOSE  = 0;
  static final int OP_PLUS   = 1;
  static final int OP_MINUS  = 2;
  static final int OP_TIMES  = 3;
  static final int OP_DIVIDE = 4;
  static final int OP_POWER  = 5;
  static final int OP_OPEN   = 6;

  String operator;

  public String getOperator() { return operator; }

  /**
   * Precedence is the index in operatorList, e.g. '*' is 3 and '+' is 1, so 2+3*4 gives 14.
   */
  public int getPrecedence() {
    return operatorList.indexOf(operator);
  }

  /**
   * OP_ codes equal the operator's index in operatorList.
   */
  public boolean equals(int operator) {
    return operator == operatorList.indexOf(this.operator);
  }

  public int process(int left, int right, int lineNo) throws AssemblerException {
    int oper = operatorList.indexOf(operator);

    // A zero divisor is rejected here so the error carries the line number. Sums, differences and
    // products wrap on int overflow; a power is clamped to the int range.
    if (oper == OP_DIVIDE && right == 0)
      throw new AssemblerException(lineNo, "Divide by zero in expression");

    switch(oper) {
      case OP_PLUS:   return left + right;
      case OP_MINUS:  return left - right;
      case OP_TIMES:  return left * right;
      case OP_DIVIDE: return left / right;
      case OP_POWER:  return (int)Math.pow(left, right);
      default: throw new AssemblerException(lineNo, "Cannot process operator '" + operator + "'" );
    }
  }

  public String toString() {
    return operator;
  }
  
  public OperatorToken(String operator, int psn) {
    super(psn);
    this.operator = operator;
  }
}
