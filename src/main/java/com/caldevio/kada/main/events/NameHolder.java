/*
 * Mutable box for one String name; the no-argument constructor leaves it null until setName.
 */
package com.caldevio.kada.main.events;

public class NameHolder {

    private String name;

    public NameHolder() {}

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
