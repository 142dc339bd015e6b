package com.bravafen.yatapp.tool;

/**
 * Evaluates an arithmetic expression: numbers (with decimals and exponents such as 1.0E7, as
 * Double.toString writes them), + - * /, unary signs and parentheses; spaces are skipped.
 * For example "2*5.5" gives 11.0 and "10*(1+2)/4" gives 7.5.
 * Bad input (empty text, other characters, unbalanced parentheses) and a division by zero give
 * NaN instead of throwing; the callers turn NaN into 0.
 */
public class Calculator {
    private final String wsExpr;
    private int wiPos;

    private Calculator(String expr) {
        wsExpr = expr;
        wiPos = 0;
    }

    public static Double conversion(String expr) {
        if (expr == null) {
            return Double.NaN;
        }
        Calculator calc = new Calculator(expr);
        try {
            double result = calc.parseExpr();
            calc.skipSpace();
            if (calc.wiPos < calc.wsExpr.length() || Double.isInfinite(result)) {
                return Double.NaN;
            }
            return result;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    // expr := term { (+|-) term }
    private double parseExpr() {
        double value = parseTerm();
        while (true) {
            char c = peek();
            if (c == '+') {
                wiPos++;
                value += parseTerm();
            } else if (c == '-') {
                wiPos++;
                value -= parseTerm();
            } else {
                return value;
            }
        }
    }

    // term := factor { (*|/) factor }
    private double parseTerm() {
        double value = parseFactor();
        while (true) {
            char c = peek();
            if (c == '*') {
                wiPos++;
                value *= parseFactor();
            } else if (c == '/') {
                wiPos++;
                double divisor = parseFactor();
                if (divisor == 0) {
                    throw new NumberFormatException("division by zero");
                }
                value /= divisor;
            } else {
                return value;
            }
        }
    }

    // factor := (+|-) factor | ( expr ) | number
    private double parseFactor() {
        char c = peek();
        if (c == '+') {
            wiPos++;
            return parseFactor();
        }
        if (c == '-') {
            wiPos++;
            return -parseFactor();
        }
        if (c == '(') {
            wiPos++;
            double value = parseExpr();
            if (peek() != ')') {
                throw new NumberFormatException("missing )");
            }
            wiPos++;
            return value;
        }
        int start = wiPos;
        while (wiPos < wsExpr.length()) {
            char d = wsExpr.charAt(wiPos);
            if ((d >= '0' && d <= '9') || d == '.') {
                wiPos++;
            } else if ((d == 'E' || d == 'e') && wiPos > start) {
                wiPos++;
                if (wiPos < wsExpr.length() && (wsExpr.charAt(wiPos) == '+' || wsExpr.charAt(wiPos) == '-')) {
                    wiPos++;
                }
            } else {
                break;
            }
        }
        if (start == wiPos) {
            throw new NumberFormatException("number expected at " + start);
        }
        // Double.parseDouble rejects "1.2.3", "." and "1E", so they become NaN as well.
        return Double.parseDouble(wsExpr.substring(start, wiPos));
    }

    // The next non-space character, or 0 at the end.
    private char peek() {
        skipSpace();
        return wiPos < wsExpr.length() ? wsExpr.charAt(wiPos) : 0;
    }

    private void skipSpace() {
        while (wiPos < wsExpr.length() && Character.isWhitespace(wsExpr.charAt(wiPos))) {
            wiPos++;
        }
    }
}
