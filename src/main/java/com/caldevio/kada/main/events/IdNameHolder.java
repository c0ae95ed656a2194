/*
 * Mutable pair of an int id and a String name. The no-argument constructor leaves id at 0 and name
 * null, and the one-argument constructor leaves name null.
 */
package com.caldevio.kada.main.events;

public class IdNameHolder {

    private int id;
    private String name;

    public IdNameHolder() {}

    public IdNameHolder(int id) {
        this.id = id;
    }

    public IdNameHolder(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
