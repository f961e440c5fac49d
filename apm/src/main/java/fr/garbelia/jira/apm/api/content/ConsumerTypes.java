package fr.garbelia.jira.apm.api.content;

import de.schlichtherle.util.ObfuscatedString;

import java.util.HashMap;
import java.util.Map;

/**
 * ConsumerTypes holds the types of consumer which can be handled when managing
 * licenses.
 */
public interface ConsumerTypes {

	String SERVER_BASED = new ObfuscatedString( new long[] {
			-4546147277565851046L, -686796141010342029L }).toString();

	String SERVER_BASED_INFOS = new ObfuscatedString( new long[] {
			1112084490741706123L, -6645917729222144449L, 8940942222704322936L,
			906794702720898126L, -8738329303313307618L, -8915160429785134036L,
			1480923229941674011L, 4752516110854537419L, 212778494419337903L,
			7542335777090925160L, -5904646873585888640L, 7579083442157213408L,
			-4614579185405581575L, 2060522806687030824L, 6059994416186551688L }).toString();

	String USER_BASED = new ObfuscatedString( new long[] {
			-359133739041022962L, -7186874324037717577L }).toString();

	String USER_BASED_INFOS = new ObfuscatedString( new long[] {
			-5881222745200798702L, 3226210133962149542L, -6918312870325436443L,
			6729043928120157920L, -6884886081506038141L, 5166357807438580564L,
			2211121687905403808L, 5239111032531449510L, 1789475082740141142L,
			2658811057232174595L, -8794273502636068045L, 5914216880879905460L,
			4283213438455155990L, 4755006404647069727L, 6791250118953503643L }).toString();

	String DC_BASED = new ObfuscatedString( new long[] {
			179738638086560177L, -4058719407705375323L, 3705436605714957243L })
			.toString();

	/**
	 * Pairs the server key with its info text. Both consumer types pass 1 as the third argument.
	 */
	ConsumerType CONSUMER_SERVER = new ConsumerType( SERVER_BASED,
			SERVER_BASED_INFOS, 1 );

	ConsumerType CONSUMER_USER = new ConsumerType( USER_BASED, USER_BASED_INFOS,
			1 );

	/**
	 * Interface fields are implicitly static and final, so the reference is fixed, but this
	 * HashMap is mutable, starts empty and is shared by every user of the interface.
	 */
	public Map<String, ConsumerType> consumerTypesByKey = new HashMap<String, ConsumerType>();
}
