package oracle.glcm.opatch.common.api;

import java.util.List;

// result of a component check, declared by rising severity
public enum Result {
    /**
     * Declaration order is the severity scale that compareTo uses; reordering changes
     * getHighLevelResult.
     */
    SUCCESS,
    NOT_EVALUATED,
    VERSION_MISMATCH,
    ERR_NOT_FOUND;

    // the most severe result of the list; NOT_EVALUATED for an empty list
    public static Result getHighLevelResult(List<Result> results) {
        // A null list, or a null element further on, throws NullPointerException.
        if (results.isEmpty()) {
            return NOT_EVALUATED;
        }
        // Starting at SUCCESS: [SUCCESS, ERR_NOT_FOUND, VERSION_MISMATCH] gives ERR_NOT_FOUND, and
        // [NOT_EVALUATED] gives NOT_EVALUATED.
        Result high = SUCCESS;
        for (Result r : results) {
            if (r.compareTo(high) > 0) {
                high = r;
            }
        }
        return high;
    }
}
