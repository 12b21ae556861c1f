/*
 * Mutable holder for an objective's id, description and two image strings, with plain setters plus
 * chaining with* variants that can build one in a single expression.
 */
package com.tallalin.classes;

public class HFObjective
{
    private int id;
    private String description;
    private String uncompleted_image;
    private String completed_image;



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Changes this same instance and returns it, so a chain like new
     * HFObjective().withId(3).withDescription(d) edits one object rather than making copies.
     */
    public HFObjective withId(int id) {
        this.id = id;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public HFObjective withDescription(String description) {
        this.description = description;
        return this;
    }

    public String getUncompleted_image() {
        return uncompleted_image;
    }

    public void setUncompleted_image(String uncompleted_image) {
        this.uncompleted_image = uncompleted_image;
    }

    public HFObjective withUncompleted_image(String uncompleted_image) {
        this.uncompleted_image = uncompleted_image;
        return this;
    }

    public String getCompleted_image() {
        return completed_image;
    }

    public void setCompleted_image(String completed_image) {
        this.completed_image = completed_image;
    }

    public HFObjective withCompleted_image(String completed_image) {
        this.completed_image = completed_image;
        return this;
    }



    /**
     * Returns an empty string whatever the fields hold, so printing or logging an objective shows
     * none of its data.
     */
    @Override
    public String toString() {
        return "";
    }
}
