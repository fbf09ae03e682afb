/*
 * Combines search specifications one at a time: the caller passes the running result (null at the
 * start) and a new criterion, and gets back the joined specification to pass in on the next call.
 */
package pl.zallatia.android.opt.tools;

import pl.zallatia.android.opt.tools.specification.Specification;

public class BoolOperations {
    public enum BoolOperation {
        AND,
        OR,
        NOT
    }

    /**
     * Metoda dodająca kryteria wyszukiwania
     */
    public static Specification addSpecification(Specification specification, Specification specificationTmp, BoolOperation boolOperation){
        // With no running result yet, the new criterion is returned as is, for every operation
        // including NOT.
        if(specification == null)
            return specificationTmp;
        else {
            switch (boolOperation){
                case AND:
                    specification = specification.and(specificationTmp);
                    break;
                case OR:
                    specification = specification.or(specificationTmp);
                    break;
                case NOT:
                    specification = specification.not(specificationTmp);
                    break;
            }
        }
        return specification;
    }
}
