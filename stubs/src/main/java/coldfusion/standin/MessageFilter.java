/*
 * Stand-in for Google's Pub/Sub service: subscription filters. It understands the attribute part
 * of the service's filter language: attributes.KEY = "v", attributes.KEY != "v", attributes:KEY,
 * hasPrefix(attributes.KEY, "p"), combined with AND, OR, NOT (or -) and parentheses. A filter it
 * cannot read matches every message.
 */
package coldfusion.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A compiled subscription filter over a message's attributes. */
final class MessageFilter {

    private static final Pattern TOKEN =
            Pattern.compile("\\s*(\\(|\\)|,|!=|=|:|-|\"(?:[^\"\\\\]|\\\\.)*\"|[^\\s()=!:,\"]+)");
    private static final String ATTRIBUTES = "attributes";

    private final Predicate<Map<String, String>> test;
    private List<String> tokens;
    private int position;

    private MessageFilter(String text) {
        // An unreadable filter, or one with tokens left over, matches every message here; the
        // Pub/Sub service instead refuses such a filter with INVALID_ARGUMENT when the
        // subscription is created.
        Predicate<Map<String, String>> parsed = attributes -> true;
        if (!text.isBlank()) {
            try {
                tokens = tokenize(text);
                parsed = or();
                if (position != tokens.size()) {
                    parsed = attributes -> true;
                }
            } catch (IllegalArgumentException e) {
                parsed = attributes -> true;
            }
        }
        this.test = parsed;
    }

    static MessageFilter parse(String text) {
        return new MessageFilter(text);
    }

    boolean matches(Map<String, String> attributes) {
        return test.test(attributes);
    }

    private static List<String> tokenize(String text) {
        List<String> list = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(text);
        int end = 0;
        while (end < text.length() && matcher.find(end) && matcher.start() == end) {
            list.add(matcher.group(1));
            end = matcher.end();
        }
        if (!text.substring(end).isBlank()) {
            throw new IllegalArgumentException("Unreadable filter at " + end);
        }
        return list;
    }

    private Predicate<Map<String, String>> or() {
        Predicate<Map<String, String>> result = and();
        while (accept("OR")) {
            result = result.or(and());
        }
        return result;
    }

    private Predicate<Map<String, String>> and() {
        Predicate<Map<String, String>> result = unary();
        while (accept("AND")) {
            result = result.and(unary());
        }
        return result;
    }

    private Predicate<Map<String, String>> unary() {
        if (accept("NOT") || accept("-")) {
            return unary().negate();
        }
        if (accept("(")) {
            Predicate<Map<String, String>> inner = or();
            expect(")");
            return inner;
        }
        String token = next();
        if (token.equals("hasPrefix")) {
            expect("(");
            String key = attributeKey(next());
            expect(",");
            String prefix = string(next());
            expect(")");
            return attributes -> attributes.containsKey(key) && attributes.get(key).startsWith(prefix);
        }
        if (token.equals(ATTRIBUTES)) {
            expect(":");
            String key = unquote(next());
            return attributes -> attributes.containsKey(key);
        }
        String key = attributeKey(token);
        boolean equal = accept("=");
        if (!equal) {
            expect("!=");
        }
        String value = string(next());
        return attributes -> value.equals(attributes.get(key)) == equal;
    }

    private boolean accept(String token) {
        if (position < tokens.size() && tokens.get(position).equals(token)) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!accept(token)) {
            throw new IllegalArgumentException("Expected " + token);
        }
    }

    private String next() {
        if (position >= tokens.size()) {
            throw new IllegalArgumentException("Unexpected end of filter");
        }
        return tokens.get(position++);
    }

    private static String attributeKey(String token) {
        if (!token.startsWith(ATTRIBUTES + ".")) {
            throw new IllegalArgumentException("Not an attribute: " + token);
        }
        return unquote(token.substring(ATTRIBUTES.length() + 1));
    }

    private static String string(String token) {
        if (!token.startsWith("\"")) {
            throw new IllegalArgumentException("Not a string: " + token);
        }
        return unquote(token);
    }

    private static String unquote(String token) {
        if (token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"")) {
            return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
        }
        return token;
    }
}
