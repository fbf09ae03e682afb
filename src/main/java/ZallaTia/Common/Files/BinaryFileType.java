/*
 * Lists binary file kinds with integer codes. A reverse lookup map is filled from every constant
 * when the enum loads, and getType uses it to turn a code back into a constant.
 */
package ZallaTia.Common.Files;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum BinaryFileType {
	Unknown(0), 
	File(1), 
	Photo(2),
	Media(3),
	HTML(4);
	
	
	private static final Map<Integer, BinaryFileType> _lookup = new HashMap<Integer, BinaryFileType>();
	private int _value;

	
	static {
		for (BinaryFileType commandType : EnumSet.allOf(BinaryFileType.class))
        {
            _lookup.put(commandType.getValue(), commandType);
        }
	}
	
	
	
	
	BinaryFileType(final int value) {
		_value = value;
	}
    
	
	
	/**
	 * getType(2) gives Photo. An unlisted code such as 9 gives Unknown.
	 */
	public static BinaryFileType getType(int typeId) {
        BinaryFileType exceptionType = _lookup.get(typeId);

		if (exceptionType == null) {
			return Unknown;
		}
		
		return exceptionType;
	}
    

	
	public int getValue() {
		return _value;
	}
}
