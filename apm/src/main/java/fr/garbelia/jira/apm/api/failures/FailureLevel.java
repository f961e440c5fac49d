package fr.garbelia.jira.apm.api.failures;

/**
 * The failure level.
 * Define the level of a failure
 */
enum FailureLevel {

    /** Define a failure as "low". */
    LOW,

    /** Define a failure as "high". */
    HIGH
}
