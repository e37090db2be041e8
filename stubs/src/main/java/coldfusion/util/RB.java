/*
 * Stand-in for the host server's RB: looks up a class's localised message texts. The texts
 * of class {@code c} are in the resource bundle {@code <c's package>.RB} (for example
 * {@code coldfusion/cloud/gcp/pubsub/impl/RB.properties}), loaded with c's class loader.
 */
package coldfusion.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Lookup of a class's localised message texts. */
public final class RB {

    private RB() {
    }

    /**
     * Returns the text of {@code key} with {@code args} filled in by
     * {@link java.text.MessageFormat} ({@code {0}}, {@code {1}}, ...; a literal single quote is
     * written twice). A key that is not found is returned as it is.
     */
    public static String getString(Class<?> c, String key, Object... args) {
        String pattern;
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(c.getPackageName() + ".RB", Locale.getDefault(),
                    c.getClassLoader());
            pattern = bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        MessageFormat format = new MessageFormat(pattern, Locale.getDefault());
        return format.format(args);
    }
}
