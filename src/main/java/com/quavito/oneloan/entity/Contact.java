/*
 * Holds a contact's name, one phone number and further numbers added one at a time; it has setters
 * only.
 */
package com.quavito.oneloan.entity;

import java.util.LinkedHashSet;
import java.util.Set;

public class Contact {

    private String name;
    private String phoneNumber;
    /**
     * Insertion-ordered set: adding a number already present changes nothing, so each number
     * appears once, in the order it was first added.
     */
    private final Set<String> numbers = new LinkedHashSet<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void addSet(String number) {
        numbers.add(number);
    }
}
