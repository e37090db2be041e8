/*
 * Stand-in for the host server's TemplateProxy: an instance of a script component, given by
 * the component's name and its properties (kept in insertion order).
 */
package coldfusion.runtime;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** An instance of a script component: a name and properties. */
public class TemplateProxy implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Map<String, Object> properties;

    /** Creates a component instance named {@code componentName} holding a copy of {@code properties}. */
    public TemplateProxy(String componentName, Map<String, Object> properties) {
        this.name = componentName;
        this.properties = new LinkedHashMap<>(properties);
    }

    /** Returns the component's properties (the live, mutable map). */
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return name + properties;
    }
}
