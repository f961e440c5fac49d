/*
 * Holds the message strings and the fallback preference key used by the license manager in this
 * package. Each value is rebuilt from a long array into a String once, when the class is
 * initialized. The values are visible only to this package and to subclasses.
 * ProductLicenseManager.validateOnCreate adds the EXC_ values as root causes of a validation
 * exception, and validate compares the collected messages against them, so these strings serve as
 * identifiers as well as text.
 */
package fr.garbelia.jira.apm.api.manager;

import de.schlichtherle.util.ObfuscatedString;

/**
 * File Constants for License messages.
 */
public class LicenceConstants {

	protected final static String USER = new ObfuscatedString(new long[] { -6950934198262740461L, -10280221617836935L }).toString();
	protected final static String SYSTEM = new ObfuscatedString(new long[] { -1441033263392531498L, 6113162389128247115L }).toString();
	/**
	 * ProductLicenseManager.getPreferenceKey returns this only when no preference key was set; it
	 * names the entry in both the Preferences and the PluginLicensesHolder.
	 */
	protected final static String PREFERENCES_KEY = new ObfuscatedString(new long[] { -2999492566024573771L, -1728025856628382701L }).toString();

	/**
	 * Added when the content's subject differs from the subject of the LicenseParam.
	 */
	protected final static String EXC_INVALID_SUBJECT = new ObfuscatedString(new long[] { -9211605111142713620L, 391714365510707393L, -7356761750428556372L, 6379560902598103028L }).toString();
	protected final static String EXC_HOLDER_IS_NULL = new ObfuscatedString(new long[] { 7150026245468079143L, 6314884536402738366L, -1360923923476698800L }).toString();
	protected final static String EXC_ISSUER_IS_NULL = new ObfuscatedString(new long[] { -3034693013076752554L, -1011266899694033610L, 6775785917404597234L }).toString();
	protected final static String EXC_ISSUED_IS_NULL = new ObfuscatedString(new long[] { -6084371209004858580L, 3028840747031697166L, -3524637886726219307L }).toString();
	/**
	 * The only entry in the list built by getWarningCauses; it is checked only outside creation,
	 * when the current time is before notBefore.
	 */
	protected final static String EXC_LICENSE_IS_NOT_YET_VALID = new ObfuscatedString(new long[] { 5434633639502011825L, -3406117476263181371L, 6903673940810780388L, -6816911225052310716L }).toString();
	/**
	 * If this is the only collected message, validate lets the license pass, so the match relies
	 * on equal text.
	 */
	protected final static String EXC_LICENSE_HAS_EXPIRED = new ObfuscatedString(new long[] { 1000558500458715757L, -6998261911041258483L, -5490039629745846648L, 3561172928787106880L }).toString();
	/**
	 * Raised only when both dates are set and notAfter precedes notBefore; a null date means no
	 * bound on that side.
	 */
	protected final static String EXC_LICENSE_DATE_NOT_SEQUENTIAL = new ObfuscatedString(new long[] { 7947662299265551501L, -5851491984837604199L, 5826852726323714222L, -7684886439655430378L, 6362084357065133381L }).toString();
	protected final static String EXC_CONSUMER_TYPE_IS_NULL = new ObfuscatedString(new long[] { -3274088377466921882L, -1704115158449736962L, -1134622897105293263L, 2875630655915253859L }).toString();
	protected final static String EXC_CONSUMER_TYPE_IS_NOT_USER = new ObfuscatedString(new long[] { -3559580260061340089L, 8807812719464926891L, 3255622466169980128L, 3208430498260873670L, 8772089725159421213L }).toString();
	protected final static String EXC_CONSUMER_AMOUNT_IS_NOT_ONE = new ObfuscatedString(new long[] { 6854702630454082314L, -1676630527348424687L, 4853969635229547239L, -7087814313396201500L, 7133601245775504376L }).toString();
	/**
	 * Checked only for commercial extras, when the consumer amount is zero or below.
	 */
	protected final static String EXC_CONSUMER_AMOUNT_IS_NOT_POSITIVE = new ObfuscatedString(new long[] { -5670394608177286583L, -3674104453170648872L, 4159301984262248157L, 7442355638167795990L, 4780252201915657674L }).toString();

}
