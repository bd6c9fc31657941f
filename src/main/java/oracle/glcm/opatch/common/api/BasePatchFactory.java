/*
 * Supplies a PatchFactory by loading a fixed implementation class through reflection, so callers
 * need only this API package.
 */
package oracle.glcm.opatch.common.api;

public abstract class BasePatchFactory implements PatchFactory {
    private static final String IMPL_CLASS = "oracle.glcm.opatch.common.impl.PatchFactoryImpl";

    public static PatchFactory instance() {
        try {
            // Each call builds a new instance through the no-argument constructor; any lookup,
            // construction or cast failure becomes IllegalStateException.
            return (PatchFactory) Class.forName(IMPL_CLASS).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + IMPL_CLASS, e);
        }
    }
}
