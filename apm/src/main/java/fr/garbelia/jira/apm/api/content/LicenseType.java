/*
 * Describes a license type: its name, description, consumer type, default validity, maintenance
 * and support delays as strings, and a commercial category from LicensesTypes. The category drives
 * the two boolean checks. Values are set only by the constructor.
 */
package fr.garbelia.jira.apm.api.content;

import fr.garbelia.jira.apm.api.config.LicensesTypes;

public class LicenseType {

		private String name;

		private String description;

		private ConsumerType consumerType;

		private String defaultValidityDelay;

		private String defaultSupportDelay;

		private String defaultMaintenanceDelay;

		private LicensesTypes.CommercialType commercialType;


		/**
		 * The maintenance delay comes before the support delay in the parameters, so swapping
		 * those two arguments silently swaps the defaults.
		 */
		public LicenseType(
				String _name
			   ,String _description
			   ,ConsumerType _consumerType
			   ,String _defaultValidityDelay
			   ,String _defaultMaintenanceDelay
			   ,String _defaultSupportDelay
			   ,LicensesTypes.CommercialType _commercialType
			   ) {
			name = _name;
			consumerType = _consumerType;
			description = _description;
			defaultValidityDelay = _defaultValidityDelay;
			defaultSupportDelay = _defaultSupportDelay;
			defaultMaintenanceDelay = _defaultMaintenanceDelay;
			commercialType = _commercialType;
		}


		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public ConsumerType getConsumerType() {
			return consumerType;
		}

		public String getDefaultValidityDelay() {
			return defaultValidityDelay;
		}
		public String getDefaultSupportDelay() {
			return defaultSupportDelay;
		}

		public String getDefaultMaintenanceDelay() {
			return defaultMaintenanceDelay;
		}


		/**
		 * Calling equals on the constant means a null category makes both checks return false
		 * instead of throwing.
		 */
		public boolean isEvaluationLicense() {
			return LicensesTypes.CommercialType.Evaluation.equals(commercialType);
		}

		public boolean isCommercialLicense() {
			return LicensesTypes.CommercialType.Commercial.equals(commercialType);
		}

	}
