package fr.garbelia.jira.apm.api.content;

/**
 * A type of consumer of a license: its name, its description and its default consumer amount.
 */
public class ConsumerType {

	private final String name;

	private final String infos;

	private final int consumerAmount;

	/**
	 * All three fields are final and set only here, so a ConsumerType never changes after
	 * construction.
	 */
	public ConsumerType( String _name, String _infos, int _consumerAmount ) {
		name = _name;
		infos = _infos;
		consumerAmount = _consumerAmount;
	}
}
