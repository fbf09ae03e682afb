/*
 * Sorts data[lo..hi], with both ends inclusive, in place by an IntComparator, using a single-pivot
 * quicksort whose pivot is the middle element. Null or empty arrays and a null comparator return
 * at once, and any exception from compare reaches the caller.
 */
package pl.zallatia.android.opt.infrastructure.util;

class Quicksort
{
    public static final void sort(int[] data, int lo, int hi, IntComparator comp) throws Exception {
        if ((data == null) || (data.length == 0) || (comp == null)) {
            return;
        }
        quicksort(data, lo, hi, comp);
    }

    private static final void quicksort(int[] data, int left, int right, IntComparator comp)throws Exception
    {
        int i = left, j = right;
        int pivot = data[left + (right - left) / 2];

        while (i <= j) {
            while (comp.compare(data[i], pivot) < 0)
                i++;
            while (comp.compare (data[j],pivot) > 0)
                j--;
            if (i <= j) {
                exchange(data, i, j);
                i++;
                j--;
            }
        }

        // When the scan ends, j is below i, so left..j and i..right are sorted separately and any
        // elements between them already equal the pivot.
        if (left < j) {
            quicksort(data, left, j, comp);
        }

        if (i < right) {
            quicksort(data, i, right, comp);
        }
    }

    private static final void exchange(int data[], int i, int j)
    {
        int temp = data[i];
        data[i] = data[j];
        data[j] = temp;
    }
}
