/*
 * Contract for components that clear is reset and initializeElements builds at each
 * InitializeLevel.
 */
package pl.zallatia.android.wapromobile;

public interface IInitializer
{
	void clear();

	void initializeElements(InitializeLevel initializeLevel) throws Exception;
}
