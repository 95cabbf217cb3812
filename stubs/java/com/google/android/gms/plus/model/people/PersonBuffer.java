/*
 * Stand-in for Google+'s PersonBuffer (social service, not rebuilt).
 */
package com.google.android.gms.plus.model.people;

import java.util.List;

public class PersonBuffer {
    private final List<Person> persons;

    public PersonBuffer(List<Person> persons) {
        this.persons = persons;
    }

    public int getCount() { return persons.size(); }
    public Person get(int i) { return persons.get(i); }
    /**
     * Empty; the real close frees data.
     */
    public void close() {}
}
