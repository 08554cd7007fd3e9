package com.taltador.buddySupportMods;

/**
 * One device contact: the name and the number as stored in the phone book.
 */
public final class ContactItem {
    public String name;
    public String number;

    public ContactItem(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
