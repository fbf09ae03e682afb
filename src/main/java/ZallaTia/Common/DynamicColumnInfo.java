/*
 * Immutable holder for a dynamic column's assignment element ID, assignment ID, header text and
 * properties. Every field is set once in the constructor and is only read afterwards.
 */
package ZallaTia.Common;

public class DynamicColumnInfo {

	private final int _assignmentElementId;
	private final int _assignmentId;
	private final String _header;
	private final DynamicColumnProperties _dynamicColumnProperties;

	public DynamicColumnInfo(int assignmentElementId, int assignmentId, String header, DynamicColumnProperties dynamicColumnProperties) {
		_assignmentElementId = assignmentElementId;
		_assignmentId = assignmentId;
		_header = header;
		_dynamicColumnProperties = dynamicColumnProperties;
	}

	public int getAssignmentElementId() {
		return _assignmentElementId;
	}

	public int getAssignmentId() {
		return _assignmentId;
	}

	public DynamicColumnProperties getDynamicColumnProperties() {
		return _dynamicColumnProperties;
	}

	public String getHeader() {
		return _header;
	}

}
