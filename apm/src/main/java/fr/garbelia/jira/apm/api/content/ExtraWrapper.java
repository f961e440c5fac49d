/*
 * Gives typed access to a license's extra data, a map from the string keys below to values such as
 * String arrays, Dates and Strings. Each getter casts its value to the expected type, so a wrongly
 * typed entry throws ClassCastException, and a missing key gives null unless a default is chosen.
 * The license status is the only value written back, into the caller's own map.
 */
package fr.garbelia.jira.apm.api.content;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ExtraWrapper {

	public static final String MODULES = "modules";
	public static final String MAINTENANCE_START_DATE = "maintenanceStartDate";
	public static final String MAINTENANCE_END_DATE = "maintenanceEndDate";
	public static final String SUPPORT_START_DATE = "supportStartDate";
	public static final String SUPPORT_END_DATE = "supportEndDate";
	public static final String SERVER_ID = "sid";
	public static final String LICENSE_TYPE = "licenseType";
	public static final String IS_COMMERCIAL_LICENSE = "isCommercialLicense";
	public static final String IS_EVALUATION_LICENSE = "isEvaluationLicense";
	public static final String LICENSE_STATUS = "licenseStatus";
	public static final String AAN = "assisanceAuthorizationNumber";


	private final Map<String, Object> object;

	protected ExtraWrapper() {
		this.object = null;
	}

	/**
	 * The check runs after the assignment but throws before the instance escapes, so any instance
	 * built here has a non-null map.
	 */
	public ExtraWrapper( final Map<String, Object> object ) {
		this.object = object;
		if ( object == null )
			throw new IllegalArgumentException(
					"The extra object must not be null" );

	}

	/**
	 * A missing end date counts as not passed; otherwise the result is true once the end date is
	 * strictly before now.
	 */
	public boolean isMaintenanceDatePassed() {
		Date dt = this.getMaintenanceEndDate();
		return dt != null && dt.before( Calendar.getInstance().getTime() );
	}

	public boolean isSupportDatePassed() {
		Date dt = this.getSupportEndDate();
		return dt != null && dt.before( Calendar.getInstance().getTime() );
	}

	/**
	 * Arrays.asList returns a fixed-size list backed by the stored array, and a missing entry
	 * gives an empty immutable list.
	 */
	public List<String> getModules() {
		String[] modules = (String[])object.get( MODULES );
		return modules != null ? Arrays.asList( modules ) : Collections.<String>emptyList();
	}

	public Date getMaintenanceStartDate() {
		Date date = (Date)object.get( MAINTENANCE_START_DATE );
		return date;
	}

	public Date getMaintenanceEndDate() {
		Date date = (Date)object.get( MAINTENANCE_END_DATE );
		return date;
	}

	public Date getSupportStartDate() {
		Date date = (Date)object.get( SUPPORT_START_DATE );
		return date;
	}

	public Date getSupportEndDate() {
		Date date = (Date)object.get( SUPPORT_END_DATE );
		return date;
	}

	public String getServerId() {
		String sid = (String)object.get( SERVER_ID );
		return sid;
	}

	/**
	 * Parsed from toString, so Boolean.TRUE or the text "TRUE" gives true; any other text, or no
	 * entry, gives false.
	 */
	public boolean isEvaluation() {
		boolean isEvaluation = false;
		Object extraIsEvaluation = object.get( IS_EVALUATION_LICENSE );
		if(extraIsEvaluation != null) {
			isEvaluation = Boolean.valueOf( extraIsEvaluation.toString() );
		}
		return isEvaluation;
	}

	/**
	 * Defaults to true when the key is absent, unlike isEvaluation; a present value such as "yes"
	 * gives false.
	 */
	public boolean isCommercial() {
		boolean isCommercial = true;
		Object extraIsCommercial = object.get( IS_COMMERCIAL_LICENSE );
		if(extraIsCommercial != null) {
			isCommercial = Boolean.valueOf( extraIsCommercial.toString() );
		}
		return isCommercial;
	}

	public String getLicenseType() {
		String licenseType = (String)object.get( LICENSE_TYPE );
		return licenseType;
	}

	public String getLicenseStatus() {
		String licenseStatus = (String)object.get( LICENSE_STATUS );
		return licenseStatus == null ? "" : licenseStatus;
	}

	public void setLicenseStatus( String _status ) {
		object.put( LICENSE_STATUS, _status);

	}

	/**
	 * Appends after an HTML line break: status "A" plus "B" stores "A<br />B", and with no status
	 * set the result starts with "<br />".
	 */
	public void addLicenseStatus( String _status ) {
	    object.put( LICENSE_STATUS, getLicenseStatus() + "<br />" + _status);

	}

}
