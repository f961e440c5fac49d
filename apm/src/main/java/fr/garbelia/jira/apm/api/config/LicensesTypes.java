package fr.garbelia.jira.apm.api.config;

import de.schlichtherle.util.ObfuscatedString;

public interface LicensesTypes {

	/**
	 * Tells evaluation licenses from commercial ones. The ordinals follow the order of
	 * declaration.
	 */
	public enum CommercialType {
		Evaluation, Commercial
	}

	/**
	 * Interface fields are implicitly public, static and final, so each value is computed once and
	 * then shared by every user of the interface.
	 */
	public final static String LICENSE_TRIAL = new ObfuscatedString(new long[] { -6948341553442625075L, 8759875286461212524L }).toString();
	public final static String LICENSE_TRIAL_EXTENSION = new ObfuscatedString(new long[] { 1538050897761653663L, 7356285427702202780L, 6435026658569580467L })
	        .toString();
	public final static String LICENSE_RENEW = new ObfuscatedString(new long[] { 1355959888139421844L, -806787568970469211L }).toString();
	public final static String LICENSE_OPENSOURCE = new ObfuscatedString(new long[] { -8538905663206178377L, -2362550474326388524L, -3783503912283624840L })
	        .toString();
	public final static String LICENSE_ACADEMIC = new ObfuscatedString(new long[] { 643808911891763312L, -5408349445830014076L }).toString();
	public final static String LICENSE_COMMERCIAL = new ObfuscatedString(new long[] { 7123797868123190831L, -5446562090858366290L, 8214170301810411821L }).toString();
	public final static String LICENSE_STARTER = new ObfuscatedString(new long[] { -442895090753147323L, 7524757322112456377L }).toString();
	public final static String LICENSE_DEVELOPER = new ObfuscatedString(new long[] { 7247697126266928749L, -8131430501542942626L, 8096862582932657462L }).toString();

}
