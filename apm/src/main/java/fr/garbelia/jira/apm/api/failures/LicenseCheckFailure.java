package fr.garbelia.jira.apm.api.failures;

import com.atlassian.johnson.event.Event;

import java.util.Date;

/**
 * The Class LicenseCheckFailure.
 */
public class LicenseCheckFailure {

    /** The occuring date. */
    private Date occuringDate;

    /** The error message. */
    private String errorMessage;

    /** The event. */
    private Event event;

    /** The event end date. */
    private Date eventEndDate;

    /** The next applicable date. */
    private Date nextApplicableDate;

    /** The failure level. */
    private FailureLevel failureLevel;

    /**
     * Instantiates a new license check failure.
     * @param _policiesName the policies name (not stored)
     * @param _occuringDate the occuring date
     * @param _errorMessage the error message
     * @param _failureLevel the failure level
     */
    public LicenseCheckFailure(String _policiesName, Date _occuringDate,
            String _errorMessage, FailureLevel _failureLevel) {

        // The policies name is accepted but dropped, so two failures differing only in policy are
        // indistinguishable; event, end date and next applicable date start null.
        occuringDate = _occuringDate;
        errorMessage = _errorMessage;
        failureLevel = _failureLevel;
    }

    /**
     * Gets the occuring date.
     *
     * @return the occuring date
     */
    public Date getOccuringDate() {
        return occuringDate;
    }

    /**
     * Gets the error message.
     *
     * @return the error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Gets the event.
     *
     * @return the event
     */
    public Event getEvent() {
        return event;
    }

    /**
     * Check applicated policy.
     */
    public void checkApplicatedPolicy() {

        // Clears the event once its end date has passed; the end date is only read when an event
        // is set, so an event must never be set without its end date.
        if ((event != null) &&
                (new Date().getTime() > eventEndDate.getTime())) {

            event = null;
            eventEndDate = null;
        }
    }

    /**
     * Gets the next applicable date.
     *
     * @return the next applicable date
     */
    public Date getNextApplicableDate() {
        return nextApplicableDate;
    }

    /**
     * Checks if is next applicable date reached.
     *
     * @return true, if is next applicable date reached
     */
    public boolean isNextApplicableDateReached() {

        // True only when no event is active and the next applicable date has passed;
        // nextApplicableDate must be set before this is called, since the comparison dereferences
        // it.
        return (event == null) &&
                (new Date().getTime() > nextApplicableDate.getTime());
    }

    /**
     * Sets the event.
     *
     * @param _event the new event
     */
    public void setEvent(Event _event) {
        this.event = _event;
    }

    /**
     * Gets the failure level.
     *
     * @return the failure level
     */
    public FailureLevel getFailureLevel() {
        return failureLevel;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();

        // occuringDate must not be null here; its toString() is called directly, unlike the other
        // fields which append "null".
        buffer.append("occuringDate=").append(occuringDate.toString())
                .append("\n")
                .append("errorMessage=")
                .append(errorMessage).append("\n")
                .append("failureLevel=")
                .append(failureLevel).append("\n");

        return buffer.toString();
    }
}
