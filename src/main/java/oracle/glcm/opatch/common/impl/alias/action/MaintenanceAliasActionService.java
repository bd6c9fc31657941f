/*
 * Loads a maintenance alias XML file and turns it into action objects. loadMaintenanceAliasAction
 * reads alias and mapping entries through MaintenanceAliasInfoDAO. It builds a MaintenanceAlias
 * for each alias entry and an ArtifactReferenceAction for each component, distribution and
 * feature-set entry, converting each entry's action text with toActionType. Everything is gathered
 * into one MaintenanceAliasActionHolder, and getMappingActionMap then indexes a holder's mapping
 * actions by alias key. One shared instance is used; its two builder factories are fetched once,
 * at construction, and reused by every call.
 */
package oracle.glcm.opatch.common.impl.alias.action;

import com.oracle.xmlns.cie.glcm.patch.mai.ArtifactRefType;
import com.oracle.xmlns.cie.glcm.patch.mai.MaintenanceAliasType;
import com.oracle.xmlns.cie.glcm.patch.mai.MappingType;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;
import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasBuilderFactory;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.api.alias.action.ActionType;
import oracle.glcm.opatch.common.api.alias.action.ArtifactReferenceAction;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasAction;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasActionBuilderFactory;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasActionHolder;
import oracle.glcm.opatch.common.api.alias.action.MappingAction;
import oracle.glcm.opatch.common.helpers.MaintenanceAliasInfoHelper;
import oracle.glcm.opatch.common.impl.dao.MaintenanceAliasInfoDAO;

/**
 * This singleton class is a shared provider for Maintenance Alias Action.
 *
 */
public class MaintenanceAliasActionService
{
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed service
     * to other threads.
     */
    private volatile static MaintenanceAliasActionService instance = null;

    /**
     * These field initializers run as part of the private constructor, so the first getInstance
     * call also initializes both factory singletons.
     */
    private MaintenanceAliasActionBuilderFactory maintenanceAliasActionBuilderFactory = MaintenanceAliasActionBuilderFactoryImpl.getInstance();
    private MaintenanceAliasBuilderFactory maintenanceAliasBuilderFactory = MaintenanceAliasInfoHelper.getInstance().getMaintenanceAliasBuilderFactory();

    /**
     * The unlocked check skips synchronization once the instance exists. The second check inside
     * the lock stops two racing first callers from each creating an instance.
     */
    public static MaintenanceAliasActionService getInstance() throws MaintenanceAliasException
    {
        if(instance == null)
        {
            synchronized(MaintenanceAliasActionService.class)
            {
                if(instance == null)
                {
                    instance = new MaintenanceAliasActionService();
                }
            }
        }

        return instance;
    }

    /**
     * Private constructor for the singleton.
     *
     * @throws MaintenanceAliasException
     */
    private MaintenanceAliasActionService() throws MaintenanceAliasException
    {
    }

    /**
     * This methods can be used to load Maintenance Alias Action from XML.
     *
     * @param xmlFilePath The absolute path of the Maintenance Alias XML.
     * @return
     *          Maintenance Alias Action holder which contains a set of maintenance actions.
     * @throws MaintenanceAliasException
     */
    public MaintenanceAliasActionHolder loadMaintenanceAliasAction(String xmlFilePath) throws MaintenanceAliasException
    {
        // Delegates to the File overload, so a relative path resolves against the current working
        // directory and then goes through the same validation.
        return loadMaintenanceAliasAction(new File(xmlFilePath));
    }

    /**
     * This methods can be used to load Maintenance Alias Action from XML.
     *
     * @param xmlFile The Maintenance Alias XML File.
     * @return
     *          Maintenance Alias Action holder which contains a set of maintenance actions.
     * @throws MaintenanceAliasException
     */
    public MaintenanceAliasActionHolder loadMaintenanceAliasAction(File xmlFile) throws MaintenanceAliasException
    {
        // Rejects a null, missing, non-regular or unreadable file up front with a single message,
        // before any parsing starts.
        if (xmlFile == null || !xmlFile.exists() || !xmlFile.isFile() || !xmlFile.canRead())
        {
            throw new MaintenanceAliasException("Can not load XML from an invalid file.");
        }
        MaintenanceAliasInfoDAO maintenanceAliasInfoDAO = new MaintenanceAliasInfoDAO(xmlFile.getAbsolutePath(), true);
        List<MaintenanceAliasType> maintenanceAliases = maintenanceAliasInfoDAO.getAliases();
        // This HashSet keeps one action per pair of alias key and action, because
        // MaintenanceAliasActionImpl compares only those two. A later duplicate entry is dropped
        // and the first one is kept.
        Set<MaintenanceAliasAction> maintenanceAliasActions = new HashSet<MaintenanceAliasAction>();
        List<MappingType> mappings = maintenanceAliasInfoDAO.getMappings();
        // Mapping actions compare by alias key only. If the file holds two mappings for the same
        // key, only the first one read survives in this set.
        Set<MappingAction> mappingActions = new HashSet<MappingAction>();
        for (MaintenanceAliasType maintenanceAlias : maintenanceAliases)
        {
            // Copies the alias entry's fields into a MaintenanceAlias and sets the patch level
            // through the builder afterward; the last builder argument is passed as null.
            MaintenanceAlias ma = 
                    maintenanceAliasBuilderFactory.getMaintenanceAliasBuilder(maintenanceAlias.getProductFamily(), maintenanceAlias.getMaintenanceAliasKey(), maintenanceAlias.getProduct(),
                            maintenanceAlias.getBundleType(), maintenanceAlias.getVersion(), maintenanceAlias.getTimestamp(), maintenanceAlias.getPatchType(), null)
                    .setPatchLevel(maintenanceAlias.getPatchLevel()).build();
            // An action text that is missing, or is not add, delete or update, throws here and
            // aborts the whole load, so nothing partial is returned.
            ActionType action = toActionType(maintenanceAlias.getAction());
            MaintenanceAliasAction maintenanceAliasAction = maintenanceAliasActionBuilderFactory.getMaintenanceAliasActionBuilder(ma, action).build();
            maintenanceAliasActions.add(maintenanceAliasAction);
        }
        for(MappingType mapping : mappings)
        {
            String maintenanceAliasKey = mapping.getMaintenanceAliasKey();
            List<ArtifactRefType> components = mapping.getComponent();
            Set<ArtifactReferenceAction> componentActions = new HashSet<ArtifactReferenceAction>();
            List<ArtifactRefType> distributions = mapping.getDistribution();
            Set<ArtifactReferenceAction> distributionActions = new HashSet<ArtifactReferenceAction>();
            List<ArtifactRefType> featureSets = mapping.getFeatureSet();
            Set<ArtifactReferenceAction> featureSetActions = new HashSet<ArtifactReferenceAction>();
            // The three loops below differ only in which reference builder they call. An
            // artifact's kind (component, distribution or feature set) is therefore fixed by the
            // list its entry came from, not by anything inside the entry.
            for (ArtifactRefType component : components)
            {
                ArtifactReference artifactReference = maintenanceAliasBuilderFactory.getComponentArtifactReferenceBuilder(component.getName(),
                        component.getVersion()).build();
                ActionType action = toActionType(component.getAction());
                ArtifactReferenceAction artifactReferenceAction = maintenanceAliasActionBuilderFactory.getArtifactReferenceActionBuilder(maintenanceAliasKey,
                        artifactReference, action).build();
                // Duplicate pairs of reference and action within one list collapse in this set,
                // following ArtifactReferenceActionImpl's equals.
                componentActions.add(artifactReferenceAction);
            }
            for (ArtifactRefType distribution : distributions)
            {
                ArtifactReference artifactReference = maintenanceAliasBuilderFactory.getDistributionArtifactReferenceBuilder(distribution.getName(),
                        distribution.getVersion()).build();
                ActionType action = toActionType(distribution.getAction());
                ArtifactReferenceAction artifactReferenceAction = maintenanceAliasActionBuilderFactory.getArtifactReferenceActionBuilder(maintenanceAliasKey,
                        artifactReference, action).build();
                distributionActions.add(artifactReferenceAction);
            }
            for (ArtifactRefType featureSet : featureSets)
            {
                ArtifactReference artifactReference = maintenanceAliasBuilderFactory.getFeatureSetArtifactReferenceBuilder(featureSet.getName(),
                        featureSet.getVersion()).build();
                ActionType action = toActionType(featureSet.getAction());
                ArtifactReferenceAction artifactReferenceAction = maintenanceAliasActionBuilderFactory.getArtifactReferenceActionBuilder(maintenanceAliasKey,
                        artifactReference, action).build();
                featureSetActions.add(artifactReferenceAction);
            }
            // The mapping action shares its key with every artifact action built for it above.
            MappingAction mappingAction = maintenanceAliasActionBuilderFactory.getMappingActionBuilder(maintenanceAliasKey, componentActions, distributionActions, featureSetActions).build();
            mappingActions.add(mappingAction);
        }
        // A holder is only returned once every entry the DAO gave back has been converted without
        // an exception.
        return maintenanceAliasActionBuilderFactory.getMaintenanceAliasActionHolderBuilder(maintenanceAliasActions, mappingActions).build();
    }
    
    /**
     * This method will convert the String to ActionType
     * @param action The XML attribute action value
     * @return 
     *          ActionType in {ADD, DELETE, UPDATE}
     * @throws MaintenanceAliasException
     */
    private ActionType toActionType(String action) throws MaintenanceAliasException
    {
        // Matching ignores case, so "Add", "ADD" and "add" all give ADD; null or empty text is
        // rejected before any comparison.
        if(action == null || action.isEmpty())
        {
            throw new MaintenanceAliasException("Failed to convert String to MaintenanceAliasAction.ActionType");
        }
        if(action.equalsIgnoreCase("add"))
        {
            return ActionType.ADD;
        }
        else if (action.equalsIgnoreCase("delete"))
        {
            return ActionType.DELETE;
        }
        else if (action.equalsIgnoreCase("update"))
        {
            return ActionType.UPDATE;
        }
        // Any other text, such as "remove" or " add" with a leading space, ends here with the same
        // exception as a null value.
        throw new MaintenanceAliasException("Failed to convert String to MaintenanceAliasAction.ActionType");
    }
    
    /**
     * Indexes the holder's mapping actions by alias key. A null holder throws, while a null or
     * empty mapping set yields an empty map. If two entries share a key, the one iterated later
     * replaces the earlier one.
     */
    public Map<String, MappingAction> getMappingActionMap(MaintenanceAliasActionHolder maintenanceAliasActionHolder) throws MaintenanceAliasException
    {
        if (maintenanceAliasActionHolder == null)
        {
            throw new MaintenanceAliasException("Invalid parameters were given.");
        }
        Set<MappingAction> mappingActions = maintenanceAliasActionHolder.getMappingActions();
        // A new HashMap is built on every call, so callers can change the result without touching
        // the holder's set.
        Map<String, MappingAction> mappingActionMap = new HashMap<String, MappingAction>();
        if (mappingActions != null && !mappingActions.isEmpty())
        {
            Iterator<MappingAction> iterator = mappingActions.iterator();
            while (iterator.hasNext())
            {
                MappingAction mappingAction = iterator.next();
                mappingActionMap.put(mappingAction.getMaintenanceAliasKey(), mappingAction);
            }
        }
        return mappingActionMap;
    }
}
