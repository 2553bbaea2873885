package com.evdalor.app.view.filterdropdown;

/**
 * One entry of a DropdownListView: the text shown, the id passed back to the listener and a value.
 */
public class DropdownItemObject {
    public int id;
    public String text;
    public String value;

    public DropdownItemObject(String text, int id, String value) {
        this.text = text;
        this.id = id;
        this.value = value;
    }
}
