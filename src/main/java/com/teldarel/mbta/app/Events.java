package com.teldarel.mbta.app;

import com.teldarel.mbta.app.fragment.ContactFragments;

import retrofit.client.Response;

/**
 * Events posted on the application bus (see MBTAApplication.getBus).
 */
public class Events {

    /**
     * The schedule database is ready to be used: it is up to date, was replaced, or could not be
     * checked or replaced (the current one is kept).
     */
    public static class DBSuccessEvent {
    }

    /**
     * The database server sent a newer database; the response carries the zip and its ETag.
     */
    public static class RequestUpdateDbEvent {
        private final Response response;

        public RequestUpdateDbEvent(Response response) {
            this.response = response;
        }

        public Response getResponse() {
            return response;
        }
    }

    /**
     * A trip was saved (added or changed) and selected.
     */
    public static class TripCreatedEvent {
    }

    /**
     * A contact form was sent.
     */
    public static class ContactFormSubmittedEvent {
        private final boolean submitted;
        private final ContactFragments contactFragment;

        public ContactFormSubmittedEvent(boolean submitted, ContactFragments contactFragment) {
            this.submitted = submitted;
            this.contactFragment = contactFragment;
        }

        public boolean isSubmitted() {
            return submitted;
        }

        public ContactFragments getContactFragment() {
            return contactFragment;
        }
    }
}
