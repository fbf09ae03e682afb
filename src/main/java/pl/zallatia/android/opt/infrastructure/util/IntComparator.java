/*
 * Compares two int keys; the sorts use only the result's sign.
 */
package pl.zallatia.android.opt.infrastructure.util;

public abstract class IntComparator
{
    public abstract  int compare(int key1, int key2) throws Exception;
}
