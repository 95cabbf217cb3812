/*
 * Stand-in for Google+'s People API (social service, not rebuilt). The service's people are those
 * added to it; the signed-in person is the one whose id is the signed-in account's name. The
 * people visible to the player come in the pages added, a null page being one the service fails
 * to load; the page token is the next page's index.
 */
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class People {
    private final Map<String, Person> persons = new HashMap<String, Person>();
    private final List<List<Person>> visiblePages = new ArrayList<List<Person>>();

    public static class LoadPeopleResult {
        private final Status status;
        private final PersonBuffer buffer;
        private final String nextPageToken;

        LoadPeopleResult(Status status, PersonBuffer buffer, String nextPageToken) {
            this.status = status;
            this.buffer = buffer;
            this.nextPageToken = nextPageToken;
        }

        public Status getStatus() { return status; }
        public PersonBuffer getPersonBuffer() { return buffer; }
        public String getNextPageToken() { return nextPageToken; }
    }

    /** A person the service holds. */
    public void add(Person person) {
        persons.put(person.getId(), person);
    }

    /** The next page of the people visible to the player; null: a page that fails to load. */
    public void addVisiblePage(List<Person> page) {
        visiblePages.add(page);
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return persons.get(client.getAccountName());
    }

    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, int orderBy, String pageToken) {
        Log.i("GooglePlayServices", "People.loadVisible orderBy=" + orderBy + " pageToken=" + pageToken + " for " + client.getAccountName());
        int page = pageToken == null ? 0 : Integer.parseInt(pageToken);
        LoadPeopleResult result;
        if (visiblePages.isEmpty() && page == 0) {
            result = new LoadPeopleResult(new Status(CommonStatusCodes.SUCCESS), new PersonBuffer(new ArrayList<Person>()), null);
        } else if (page >= visiblePages.size() || visiblePages.get(page) == null) {
            result = new LoadPeopleResult(new Status(CommonStatusCodes.ERROR), new PersonBuffer(new ArrayList<Person>()), null);
        } else {
            String next = page + 1 < visiblePages.size() ? String.valueOf(page + 1) : null;
            result = new LoadPeopleResult(new Status(CommonStatusCodes.SUCCESS), new PersonBuffer(visiblePages.get(page)), next);
        }
        return new PendingResult<LoadPeopleResult>(result);
    }
}
