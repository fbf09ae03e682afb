// Stand-in for the de.codecrafters table view library (not served; de.codecrafters.tableview.model.
// TableColumnWeightModel): how many columns a table has and each one's share of the width.
package de.codecrafters.tableview.model;

public class TableColumnWeightModel {

    private final int[] mWeights;

    public TableColumnWeightModel(int columnCount) {
        mWeights = new int[columnCount];
        java.util.Arrays.fill(mWeights, 1);
    }

    public void setColumnWeight(int columnIndex, int weight) {
        mWeights[columnIndex] = weight;
    }

    public int getColumnCount() {
        return mWeights.length;
    }

    public int getColumnWeight(int columnIndex) {
        return mWeights[columnIndex];
    }
}
