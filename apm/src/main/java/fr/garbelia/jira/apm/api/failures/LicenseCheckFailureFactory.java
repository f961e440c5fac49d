package fr.garbelia.jira.apm.api.failures;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The Class LicenseCheckFailureFactory.
 */
public class LicenseCheckFailureFactory {

    /**
     * Gets the license check high failure.
     *
     * @param _policiesName the policies name
     * @param _occuringDate the occuring date
     * @param _errorMessage the error message
     *
     * @return the license check high failure
     */
    public static LicenseCheckFailure getLicenseCheckHighFailure(
            String _policiesName, Date _occuringDate, String _errorMessage) {

        // The policies name is forwarded but not stored by the failure.
        return new LicenseCheckFailure(_policiesName, _occuringDate,
                _errorMessage, FailureLevel.HIGH);
    }

    /**
     * Gets the license check low failure.
     *
     * @param _policiesName the policies name
     * @param _occuringDate the occuring date
     * @param _errorMessage the error message
     *
     * @return the license check low failure
     */
    public static LicenseCheckFailure getLicenseCheckLowFailure(
            String _policiesName, Date _occuringDate, String _errorMessage) {

        return new LicenseCheckFailure(_policiesName, _occuringDate,
                _errorMessage, FailureLevel.LOW);
    }

    /**
     * Checks for high check failure.
     *
     * @param _licenseCheckFailures the license check failures
     *
     * @return true, if checks for high check failure
     */
    public static boolean hasHighCheckFailure(List<LicenseCheckFailure>
    _licenseCheckFailures) {

        boolean hasHighCheckFailure = false;

        Iterator<LicenseCheckFailure> iterator = _licenseCheckFailures.iterator();

        LicenseCheckFailure failure;

        // Stops at the first HIGH failure found; an empty list yields false, and a null list fails
        // on iterator().
        while (iterator.hasNext() && (hasHighCheckFailure != true)) {

            failure = iterator.next();
            // A null element fails here, unless an earlier element was already HIGH.
            hasHighCheckFailure = (failure.getFailureLevel() == FailureLevel.HIGH);
        }

        return hasHighCheckFailure;
    }
}
