package ZallaTia.Controls.Wizard;

/**
 * Stan w którym znajduje się krok kreatora
 */
public enum StepState {
    /**
     * Krok nie został jeszcze odwiedzony
     */
    Unvisited(1),
    /**
     * Krok został już odwiedzony
     */
    Visited(2),
    /**
     * Krok znajduje się w aktywne
     */
    Active(3);
    
    private int _value;
    
    /**
     * Linear lookup by stored value that stops at the first match. Any value outside 1 to 3
     * returns null.
     */
    public static StepState getType(int value) {
        StepState stepState = null;
        StepState[] stepStates = StepState.values();
        int size = stepStates.length;
        for (int i = 0; i < size && stepState == null; i++) {
            if (stepStates[i].getValue() == value) {
                stepState = stepStates[i];
            }
        }
        return stepState;
    }
    
    StepState(final int value) {
        _value = value;
    }
    
    public int getValue() {
        return _value;
    }
}
