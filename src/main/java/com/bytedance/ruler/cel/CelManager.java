package com.bytedance.ruler.cel;

import com.bytedance.engine.Env;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Compiles rule expressions (a == 1 && b in ['x', 'y'] || f(c) > 2) into postfix instruction
 * lists and runs them against an Env.
 */
public final class CelManager {
    private final Map<String, RuleFunction> functions = new ConcurrentHashMap<>();
    private final Map<String, RuleOperator> operators = new ConcurrentHashMap<>();
    private final Map<String, List<Instruction>> cache = new ConcurrentHashMap<>();

    public void addFunction(RuleFunction function) {
        functions.put(function.getName(), function);
    }

    public void addOperator(RuleOperator operator) {
        operators.put(operator.getSymbol(), operator);
    }

    /** Instructions of the expression; throws IllegalArgumentException on a syntax error. */
    public List<Instruction> parseInstructions(String expression) {
        List<Instruction> cached = cache.get(expression);
        if (cached == null) {
            cached = new Parser(expression).parse();
            cache.put(expression, cached);
        }
        return cached;
    }

    public Object eval(String expression, Env env) {
        return eval(parseInstructions(expression), env);
    }

    public Object eval(List<Instruction> instructions, Env env) {
        ArrayList<Object> stack = new ArrayList<>();
        for (Instruction in : instructions) {
            switch (in.type) {
                case Instruction.CONST:
                    stack.add(in.value);
                    break;
                case Instruction.PARAM:
                    stack.add(env.getValue((String) in.value));
                    break;
                case Instruction.LIST:
                case Instruction.CALL: {
                    List<Object> args = new ArrayList<>(stack.subList(stack.size() - in.count, stack.size()));
                    stack.subList(stack.size() - in.count, stack.size()).clear();
                    if (Instruction.LIST.equals(in.type)) {
                        stack.add(args);
                    } else {
                        RuleFunction function = functions.get((String) in.value);
                        if (function == null) {
                            throw new IllegalArgumentException("unknown function " + in.value);
                        }
                        stack.add(function.execute(args));
                    }
                    break;
                }
                default: {
                    Object right = stack.remove(stack.size() - 1);
                    if (in.count == 1) {
                        stack.add(unary((String) in.value, right));
                    } else {
                        Object left = stack.remove(stack.size() - 1);
                        stack.add(binary((String) in.value, left, right));
                    }
                }
            }
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private static Object unary(String op, Object value) {
        return "!".equals(op) ? (Object) !truth(value) : number(-toNumber(value));
    }

    private Object binary(String op, Object l, Object r) {
        switch (op) {
            case "||": return truth(l) || truth(r);
            case "&&": return truth(l) && truth(r);
            case "==": return same(l, r);
            case "!=": return !same(l, r);
            case "<": return ordered(l, r) && compare(l, r) < 0;
            case "<=": return ordered(l, r) && compare(l, r) <= 0;
            case ">": return ordered(l, r) && compare(l, r) > 0;
            case ">=": return ordered(l, r) && compare(l, r) >= 0;
            case "in":
                if (r instanceof Collection) {
                    for (Object o : (Collection<?>) r) {
                        if (same(l, o)) return true;
                    }
                    return false;
                }
                return r != null && l != null && String.valueOf(r).contains(String.valueOf(l));
            case "+":
                if (l instanceof String || r instanceof String) return String.valueOf(l) + r;
                return number(toNumber(l) + toNumber(r));
            case "-": return number(toNumber(l) - toNumber(r));
            case "*": return number(toNumber(l) * toNumber(r));
            case "/": return toNumber(l) / toNumber(r);
            case "%": return number(toNumber(l) % toNumber(r));
            default:
                RuleOperator operator = operators.get(op);
                if (operator == null) {
                    throw new IllegalArgumentException("unknown operator " + op);
                }
                return operator.execute(l, r);
        }
    }

    static boolean truth(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        if (value instanceof String) return "true".equalsIgnoreCase((String) value);
        return value != null;
    }

    private static boolean isNumeric(Object value) {
        if (value instanceof Number) return true;
        if (!(value instanceof String)) return false;
        try {
            Double.parseDouble((String) value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static double toNumber(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        if (value == null) return 0;
        return Double.parseDouble(String.valueOf(value));
    }

    private static Object number(double value) {
        return value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE ? (Object) (long) value : value;
    }

    private static boolean same(Object l, Object r) {
        if ((l instanceof Number || r instanceof Number) && isNumeric(l) && isNumeric(r)) {
            return toNumber(l) == toNumber(r);
        }
        if (l instanceof Boolean || r instanceof Boolean) {
            return l != null && r != null && truth(l) == truth(r);
        }
        return Objects.equals(l == null ? null : String.valueOf(l), r == null ? null : String.valueOf(r));
    }

    /** Whether l and r can be ordered: neither is null, and both or neither are numbers. */
    private static boolean ordered(Object l, Object r) {
        return l != null && r != null && isNumeric(l) == isNumeric(r);
    }

    private static int compare(Object l, Object r) {
        if (isNumeric(l) && isNumeric(r)) return Double.compare(toNumber(l), toNumber(r));
        return String.valueOf(l).compareTo(String.valueOf(r));
    }

    private final class Parser {
        private final String src;
        private int pos;
        private final List<Instruction> out = new ArrayList<>();

        Parser(String src) {
            this.src = src;
        }

        List<Instruction> parse() {
            binaryLevel(0);
            skipSpace();
            if (pos < src.length()) throw error();
            return out;
        }

        private final String[][] levels = {
                {"||"}, {"&&"}, {"==", "!=", "<=", ">=", "<", ">", "in"}, {"+", "-"}, {"*", "/", "%"}};

        private void binaryLevel(int level) {
            if (level == levels.length) {
                unaryExpr();
                return;
            }
            binaryLevel(level + 1);
            while (true) {
                String op = matchOperator(level);
                if (op == null) return;
                binaryLevel(level + 1);
                out.add(new Instruction(Instruction.OP, op, 2));
            }
        }

        private String matchOperator(int level) {
            skipSpace();
            for (String op : levels[level]) {
                if (src.startsWith(op, pos) && (!Character.isLetter(op.charAt(0)) || wordEndsAt(pos + op.length()))) {
                    pos += op.length();
                    return op;
                }
            }
            if (level == 2) {
                int start = pos;
                String word = word();
                if (word != null && operators.containsKey(word)) return word;
                pos = start;
            }
            return null;
        }

        private boolean wordEndsAt(int end) {
            return end >= src.length() || !Character.isLetterOrDigit(src.charAt(end)) && src.charAt(end) != '_';
        }

        private void unaryExpr() {
            skipSpace();
            if (peek('!') && !src.startsWith("!=", pos) || peek('-')) {
                String op = String.valueOf(src.charAt(pos++));
                unaryExpr();
                out.add(new Instruction(Instruction.OP, op, 1));
                return;
            }
            primary();
        }

        private void primary() {
            skipSpace();
            if (pos >= src.length()) throw error();
            char c = src.charAt(pos);
            if (c == '(') {
                pos++;
                binaryLevel(0);
                expect(')');
            } else if (c == '[') {
                pos++;
                int count = arguments(']');
                out.add(new Instruction(Instruction.LIST, null, count));
            } else if (c == '\'' || c == '"') {
                int end = src.indexOf(c, pos + 1);
                if (end < 0) throw error();
                out.add(new Instruction(Instruction.CONST, src.substring(pos + 1, end), 0));
                pos = end + 1;
            } else if (Character.isDigit(c)) {
                int start = pos;
                while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.')) pos++;
                String text = src.substring(start, pos);
                out.add(new Instruction(Instruction.CONST, text.contains(".") ? (Object) Double.parseDouble(text) : (Object) Long.parseLong(text), 0));
            } else {
                String name = word();
                if (name == null) throw error();
                if ("true".equals(name) || "false".equals(name)) {
                    out.add(new Instruction(Instruction.CONST, Boolean.valueOf(name), 0));
                } else if ("null".equals(name)) {
                    out.add(new Instruction(Instruction.CONST, null, 0));
                } else {
                    skipSpace();
                    if (peek('(')) {
                        pos++;
                        int count = arguments(')');
                        out.add(new Instruction(Instruction.CALL, name, count));
                    } else {
                        out.add(new Instruction(Instruction.PARAM, name, 0));
                    }
                }
            }
        }

        /** Parses comma-separated expressions up to the closing character; returns their count. */
        private int arguments(char close) {
            int count = 0;
            skipSpace();
            if (peek(close)) {
                pos++;
                return 0;
            }
            while (true) {
                binaryLevel(0);
                count++;
                skipSpace();
                if (peek(',')) {
                    pos++;
                } else {
                    expect(close);
                    return count;
                }
            }
        }

        private String word() {
            skipSpace();
            int start = pos;
            while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_' || src.charAt(pos) == '.')) {
                pos++;
            }
            return pos == start || Character.isDigit(src.charAt(start)) ? null : src.substring(start, pos);
        }

        private boolean peek(char c) {
            return pos < src.length() && src.charAt(pos) == c;
        }

        private void expect(char c) {
            skipSpace();
            if (!peek(c)) throw error();
            pos++;
        }

        private void skipSpace() {
            while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) pos++;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("syntax error at " + pos + " in: " + src);
        }
    }
}
