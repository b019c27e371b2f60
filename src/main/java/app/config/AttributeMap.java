/*
 * Pairs a name with a sorted map of string attributes. The map stays null until setAttributes is
 * called, and TreeMap keeps its keys in ascending order.
 */
package app.config;

import java.util.TreeMap;

public class AttributeMap {

    private String name;
    private TreeMap<String, String> attributes;

    public AttributeMap (String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public TreeMap<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(TreeMap<String, String> attributes) {
        this.attributes = attributes;
    }
}
