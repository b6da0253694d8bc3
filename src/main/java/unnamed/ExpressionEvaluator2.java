/*
 * Evaluates integer expressions from text by recursive descent with one token of lookahead.
 * nextToken sets token, tokenType (1 operator, 2 name, 3 number) and position, and each parse
 * method leaves behind the first token it did not consume. Precedence descends from a single
 * top-level assignment through + -, then * / %, then ^, then unary sign and parentheses, down to
 * names and numbers. Assigned values stay in variables across calls.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ExpressionEvaluator2
{
  /**
   * Index 0 reports syntax and token errors; index 1 reports a zero divisor.
   */
  private static final String[] errorMessages = { "表达式错误", "算术错误" };

  private String expression;
  private String token;
  private int tokenType;
  private int position;
  private Hashtable variables = new Hashtable();

  /**
   * Synchronized because the cursor and lookahead live in fields. Blank input, or leftover tokens
   * such as "1 2", throw the first message.
   */
  public final synchronized long evaluate(String paramString)
    throws IllegalArgumentException
  {
    this.expression = paramString;
    this.position = 0;
    nextToken();
    if (this.token.equals("\ufffd\ufffd")) {
      throw new IllegalArgumentException(errorMessages[0]);
    }
    long l = parseAssignment();
    if (!this.token.equals("\ufffd\ufffd")) {
      throw new IllegalArgumentException(errorMessages[0]);
    }
    return l;
  }

  /**
   * Takes a snapshot of the names assigned so far, in the Hashtable's key order.
   */
  public final String[] getVariableNames()
  {
    Enumeration localEnumeration = this.variables.keys();
    Vector localVector = new Vector();
    while (localEnumeration.hasMoreElements()) {
      localVector.addElement(localEnumeration.nextElement());
    }
    String[] arrayOfString = new String[localVector.size()];
    localVector.copyInto(arrayOfString);
    return arrayOfString;
  }

  /**
   * For "a+1" the lookahead "+" is pushed back by moving position from 2 to 1 and restoring token
   * "a", so parsePrimary looks up a and then rereads "+".
   */
  private long parseAssignment()
    throws IllegalArgumentException
  {
    if (this.tokenType == 2)
    {
      String str = new String(this.token);
      int i = this.tokenType;
      nextToken();
      if (this.token.equals("=")) {
        nextToken();
        long l1 = parseAddSub();
        this.variables.put(str, new Long(l1));
        return l1;
      }if (this.token != "\ufffd\ufffd") {
        this.position -= this.token.length();
      }
      this.token = new String(str);
      this.tokenType = i;
    }
    return parseAddSub();
  }

  /**
   * Left-associative, so "10-3-2" is 5. The first character of the end marker is neither sign, so
   * the loop stops there.
   */
  private long parseAddSub()
    throws IllegalArgumentException
  {
    long l1 = parseMulDiv();
    while (true) {
      int i = this.token.charAt(0);
      if ((i != 43) && (i != 45)) break;
      nextToken();
      long l2 = parseMulDiv();
      switch (i) {
      case 43:
        l1 += l2; break;
      case 45:
        l1 -= l2;
      }
    }
    return l1;
  }

  /**
   * Division truncates toward zero by long rules, so "-7/2" is -3. A zero divisor for / or %
   * throws the second message.
   */
  private long parseMulDiv()
    throws IllegalArgumentException
  {
    long l1 = parsePower();
    while (true) {
      int i = this.token.charAt(0);
      if ((i != 42) && (i != 47) && (i != 37)) break;
      nextToken();
      long l2 = parsePower();
      switch (i) {
      case 42:
        l1 *= l2; break;
      case 47:
        if (l2 == 0L) {
          throw new IllegalArgumentException(errorMessages[1]);
        }
        l1 /= l2; break;
      case 37:
        if (l2 == 0L) {
          throw new IllegalArgumentException(errorMessages[1]);
        }
        l1 %= l2;
      }
    }
    return l1;
  }

  /**
   * Recursing on the exponent makes ^ right-associative, so 2^3^2 is 2^9 = 512. A negative
   * exponent gives 0 and a zero exponent gives 1; otherwise the base is multiplied in exponent-1
   * more times, as in 2^3: 2, 4, 8.
   */
  private long parsePower()
    throws IllegalArgumentException
  {
    long l = parseUnary();
    if (this.token.equals("^")) {
      nextToken();
      long l1 = parsePower();
      if (l1 < 0L)
        return 0L;
      if (l1 == 0L) {
        return 1L;
      }
      long l2 = l;
      for (long l3 = l1 - 1L; l3 > 0L; l3 -= 1L)
        l *= l2;
    }
    return l;
  }

  /**
   * Takes at most one sign, and it binds tighter than ^, so "-2^2" is 4 and "--1" fails in
   * parsePrimary.
   */
  private long parseUnary()
    throws IllegalArgumentException
  {
    String str = "";
    if ((this.tokenType == 1) && (
      (this.token.equals("+")) || (this.token.equals("-")))) {
      str = this.token;
      nextToken();
    }

    long l = parseFactor();
    if (str.equals("-")) {
      l = -l;
    }
    return l;
  }

  /**
   * A parenthesised group restarts at + -, so an assignment cannot appear inside parentheses.
   */
  private long parseFactor()
    throws IllegalArgumentException
  {
    if (this.token.equals("(")) {
      nextToken();
      long l = parseAddSub();
      if (!this.token.equals(")")) {
        throw new IllegalArgumentException(errorMessages[0]);
      }
      nextToken();
      return l;
    }
    return parsePrimary();
  }

  /**
   * A number token that Long.parseLong rejects, like "12ab" or an out-of-range value, throws the
   * first message.
   */
  private long parsePrimary()
    throws IllegalArgumentException
  {
    long l = 0L;
    switch (this.tokenType) {
    case 2:
      l = lookupVariable(this.token);
      nextToken();
      break;
    case 3:
      try {
        l = Long.parseLong(this.token);
      }
      catch (NumberFormatException localNumberFormatException) {
        throw new IllegalArgumentException(errorMessages[0]);
      }
      nextToken();
      break;
    default:
      throw new IllegalArgumentException(errorMessages[0]);
    }

    return l;
  }

  /**
   * Names that were never assigned read as 0.
   */
  private long lookupVariable(String paramString)
  {
    Long localLong = (Long)this.variables.get(paramString);
    if (localLong == null) {
      return 0L;
    }
    return localLong.longValue();
  }

  /**
   * Only spaces are skipped. A name starts with a letter, _ or $, a number starts with a digit,
   * and both run to the next operator or space.
   */
  private void nextToken()
  {
    this.token = "";
    this.tokenType = 0;
    while ((this.position < this.expression.length()) && (this.expression.charAt(this.position) == ' ')) {
      this.position += 1;
    }
    if (this.position == this.expression.length()) {
      // end-of-input marker
      this.token = "\ufffd\ufffd";
      return;
    }
    char c = this.expression.charAt(this.position);
    if (isOperator(c)) {
      this.token += c;
      this.position += 1;
      this.tokenType = 1;
      return;
    }
    if ((c == '_') || (c == '$') || ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))) {
      do {
        this.token += c;
        this.position += 1;
        if (this.position >= this.expression.length()) {
          break;
        }
        c = this.expression.charAt(this.position);
      }
      while ((!isOperator(c)) && (c != ' '));
      this.tokenType = 2;
      return;
    }if (Character.isDigit(c)) {
      do {
        this.token += c;
        this.position += 1;
        if (this.position >= this.expression.length()) {
          break;
        }
        c = this.expression.charAt(this.position);
      }
      while ((!isOperator(c)) && (c != ' '));
      this.tokenType = 3;
      return;
    }
    // Any other first character, a tab included, ends up here.
    throw new IllegalArgumentException(errorMessages[0]);
  }

  private static boolean isOperator(char paramChar) {
    return "+-*/%^=()".indexOf(paramChar) != -1;
  }
}
