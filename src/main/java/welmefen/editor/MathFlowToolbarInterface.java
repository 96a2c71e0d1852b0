/*
 * Declares toolbar operations: building a config toolbar, getting and setting configuration,
 * packing.
 */
package welmefen.editor;

public interface MathFlowToolbarInterface
{
	ConfigToolbar createConfigToolbar(String htmlUrl);

	void setConfiguration(String s);
	
	String getConfiguration();

	void pack();

}
