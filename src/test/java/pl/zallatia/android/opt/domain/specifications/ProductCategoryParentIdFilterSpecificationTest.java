/*
 * Checks that ProductCategoryParentIdFilterSpecification, combined with or and not, picks the
 * categories a collapsible tree shows: the roots alone at first, then the direct children of each
 * expanded category.
 */
package pl.zallatia.android.opt.domain.specifications;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.tools.specification.Specification;

/**
 * The category tree filter: top-level categories, plus the children of each expanded category.
 */
public class ProductCategoryParentIdFilterSpecificationTest {

    /**
     * There are two roots (1, 2), two children of 1 (3, 4), a grandchild under 3 (5) and a child
     * of 2 (6). visible keeps this list's order, so each expected list is in ascending id order.
     */
    private final List<ProductCategoryTree> tree = Arrays.asList(
            ProductCategoryTree.Build(1, 1, "Napoje", ProductCategoryTree.NULL_PARENT),
            ProductCategoryTree.Build(2, 1, "Słodycze", ProductCategoryTree.NULL_PARENT),
            ProductCategoryTree.Build(3, 1, "Soki", 1),
            ProductCategoryTree.Build(4, 1, "Woda", 1),
            ProductCategoryTree.Build(5, 1, "Soki owocowe", 3),
            ProductCategoryTree.Build(6, 1, "Czekolady", 2));

    private List<Integer> visible(Specification<ProductCategoryTree> spec) {
        List<Integer> ids = new ArrayList<>();
        for (ProductCategoryTree category : tree)
            if (spec.isSatisfiedBy(category))
                ids.add(category.getCategoryId());
        return ids;
    }

    @Test
    public void expandingCategoriesShowsTheirDirectChildren() {
        Specification<ProductCategoryTree> root = new ProductCategoryParentIdFilterSpecification(ProductCategoryTree.NULL_PARENT);
        assertEquals(Arrays.asList(1, 2), visible(root));

        // Expanding 1 and 3 adds 3 and 4 (parent 1) and 5 (parent 3). Category 6 stays hidden
        // because no filter for parent 2 was added.
        Specification<ProductCategoryTree> expanded = root.or(new ProductCategoryParentIdFilterSpecification(1))
                .or(new ProductCategoryParentIdFilterSpecification(3));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), visible(expanded));

        // Collapsing 3 through not drops only 5, the child of 3. Category 3 itself stays because
        // its parent is 1.
        assertEquals(Arrays.asList(1, 2, 3, 4), visible(expanded.not(new ProductCategoryParentIdFilterSpecification(3))));
    }
}
