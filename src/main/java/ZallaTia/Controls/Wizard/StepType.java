/*
 * Lists the four wizard step kinds, each with a fixed integer code from 0 to 3, and maps a code
 * back to its constant.
 */
package ZallaTia.Controls.Wizard;

/**
 * Typ kroku kreatora
 */
public enum StepType {
    /**
     * Krok pierwszy (Start)
     */
    Begin(0),
    /**
     * Krok standardowy
     */
    Standard(1),
    /**
     * Krok ze stroną podsumowania
     */
    Summary(2),
    /**
     * Krok ostatni (Koniec)
     */
    End(3);
    
    private int _value;
    
    /**
     * Scans the constants in declaration order and stops at the first match: getType(2) gives
     * Summary, and an unknown code such as 7 gives null.
     */
    public static StepType getType(int value) {
        StepType stepType = null;
        StepType[] stepTypes = StepType.values();
        int size = stepTypes.length;
        for (int i = 0; i < size && stepType == null; i++) {
            if (stepTypes[i].getValue() == value) {
                stepType = stepTypes[i];
            }
        }
        return stepType;
    }
    
    StepType(final int value) {
        _value = value;
    }
    
    public int getValue() {
        return _value;
    }
}
