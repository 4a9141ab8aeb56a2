/*
 * Holds one FAQ entry as a heading paired with its description text, both public and mutable.
 */
package com.dorvovex.controlcenter.DataTypes;

public class FAQItems {

    public String heading;
    public String description;

    public FAQItems ( String heading, String description ) {
        this.heading = heading;
        this.description = description;
    }

}
