package ZallaTia.Common.Component;

/**
 * Interface for {@link ComponentObjectMediator} provider
 */
public interface IComponentObjectMediatorProvider {

	/**
	 * Creates mediator for specific control type ID
	 * @param objectTypeId Control type ID
	 * @return {@link ComponentObjectMediator} for control type ID
	 * @throws Exception Exception
	 */
	ComponentObjectMediator createObjectMediator(int objectTypeId) throws Exception;
}
