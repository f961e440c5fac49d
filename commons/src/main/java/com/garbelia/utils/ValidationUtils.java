/*
 * Provides static checks on string input. Boolean helpers test whether a string parses as a long,
 * an int or a general number. The check methods return an error collection whose messages are
 * keyed by the field name and localized through the given I18nHelper. An empty collection means
 * the value passed.
 */
package com.garbelia.utils;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ValidationUtils {

	/**
	 * Null or text such as "12a" makes parsing throw, giving false, while a leading sign such as
	 * "+5" parses.
	 */
	public static boolean isLong(final String _s) {

		try {
			Long.parseLong(_s);
		} catch (final NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * "3000000000" exceeds the int range, so it fails here even though isLong accepts it.
	 */
	public static boolean isInteger(final String _s) {

		try {
			Integer.parseInt(_s);
		} catch (final NumberFormatException e) {
			return false;
		}
		return true;
	}

	public static boolean isNumber(final String _s) {

		return NumberUtils.isNumber(_s);
	}

	/**
	 * Null and empty values get only the required error. Otherwise the case and length checks run
	 * on their own, so "ab" checked against length 3 collects two errors.
	 */
	public static SimpleErrorCollection checkIsUpperAlphaSized(final I18nHelper i18nBean, final String _field, final String _value, final Integer _length) {

		final SimpleErrorCollection errors = new SimpleErrorCollection();

		if (StringUtils.isEmpty(_value)) {

			errors.addError(_field,
					i18nBean.getText("alk.errors.field.required", _field));

		} else {

			if (!_value.toUpperCase().equals(_value) || !StringUtils.isAlpha(_value)) {

				errors.addError(_field, i18nBean.getText("alk.errors.field.alphabetic.uppercase.required", _field));
			}

			if (_value.length() != _length.intValue()) {

				errors.addError(_field, i18nBean.getText("alk.errors.field.wrong.length", _field, _length.toString()));
			}
		}
		return errors;
	}

	/**
	 * Digits only, so "-1" or "1.5" is rejected as non-numeric. Length is checked only for values
	 * made of digits, so at most one error is added.
	 */
	public static SimpleErrorCollection checkIsNumericSized(final I18nHelper i18nBean, final String _field, final String _value, final Integer _length) {

		final SimpleErrorCollection errors = new SimpleErrorCollection();

		if (StringUtils.isEmpty(_value)) {

			errors.addError(_field,
					i18nBean.getText("alk.errors.field.required", _field));

		} else {

			if (!StringUtils.isNumeric(_value)) {

				errors.addError(_field, i18nBean.getText("alk.errors.field.numeric.only", _field));
			} else

			if (_value.length() != _length.intValue()) {

				errors.addError(_field, i18nBean.getText("alk.errors.field.wrong.length", _field, _length.toString()));
			}
		}
		return errors;
	}

	/**
	 * Unlike checkIsNumericSized, this uses the commons-lang number test, so signed or decimal
	 * text such as "-2" or "1.5" passes.
	 */
	public static SimpleErrorCollection checkIsNumber(final I18nHelper i18nBean, final String _field, final String _value) {

		final SimpleErrorCollection errors = new SimpleErrorCollection();

		if (StringUtils.isEmpty(_value)) {

			errors.addError(_field,
					i18nBean.getText("alk.errors.field.required", _field));

		} else {

			if (!NumberUtils.isNumber(_value)) {
				errors.addError(_field, i18nBean.getText("alk.errors.field.numeric.only", _field));
			}
		}

		return errors;
	}

}
