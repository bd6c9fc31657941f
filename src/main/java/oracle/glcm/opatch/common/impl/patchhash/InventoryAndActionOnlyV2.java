/*
 * Hashes with the inherited behaviour unchanged: action and inventory files, dropping blank,
 * unique_patch_id and fvalue lines.
 */
package oracle.glcm.opatch.common.impl.patchhash;

public class InventoryAndActionOnlyV2 extends HashComputeFunction{

}
