/*
 * Turns a maintenance alias patch XML file into record objects, writes such records back, and
 * answers lookups on them. Loading checks the file, has MaintenanceAliasPatchDAO read it into a
 * MaintenanceAliasPatch tree, then builds one record per alias and per patch element through the
 * builder factory and wraps both sets in one MaintenanceAliasPatchRec. Storing does the reverse
 * mapping and hands the tree to the DAO. Both directions use the shared dateFormat, so times
 * written by store are parsed back by load. One lazily created instance holds the DAO and factory;
 * load and store are synchronized on it, while the filter and retrieve methods only read the
 * record passed in.
 */
package oracle.glcm.opatch.common.impl.alias.patch;

import com.oracle.xmlns.cie.glcm.patch.map.MaintenanceAliasPatch;
import com.oracle.xmlns.cie.glcm.patch.map.MaintenanceAliasType;
import com.oracle.xmlns.cie.glcm.patch.map.PatchType;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchBuilderFactory;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchRec;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasRec;
import oracle.glcm.opatch.common.api.alias.patch.PatchRec;
import oracle.glcm.opatch.common.impl.dao.MaintenanceAliasPatchDAO;

/*
 * MaintenanceAliasPatch service processes maintenance_alias_patch.xml and provides APIs to query maintenance information
 */

public class MaintenanceAliasPatchService {

    /**
     * Store writes times with this pattern and load parses them with it, so milliseconds are
     * dropped on a store and load round trip. The formatter is one shared object; load and store
     * are synchronized on the single service instance, so their calls through it use the formatter
     * one at a time.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

    /**
     * volatile is required by the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees the fully constructed service.
     */
    private static volatile MaintenanceAliasPatchService instance = null;
    
    private MaintenanceAliasPatchDAO maintenanceAliasPatchDAO = MaintenanceAliasPatchDAO.getInstance();
    
    /**
     * Set once in the constructor through getMaintenanceAliasPatchBuilderFactory; every record
     * this service builds comes from it.
     */
    private MaintenanceAliasPatchBuilderFactory builderFactory;
    
    public static MaintenanceAliasPatchService getInstance() throws MaintenanceAliasException
    {
        if (instance == null)
        {
            synchronized (MaintenanceAliasPatchService.class)
            {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and entering the block.
                if (instance == null)
                {
                    instance = new MaintenanceAliasPatchService();
                }
            }
        }
        return instance;
    }

    private MaintenanceAliasPatchService() throws MaintenanceAliasException
    {
        // The field is still null here, so the getter creates the default
        // MaintenanceAliasPatchBuilderFactoryImpl.
        builderFactory = getMaintenanceAliasPatchBuilderFactory();
    }

    /**
     * load maintenance alias patch from xml path
     * 
     * @param  xmlFilePath
     * @return MaintenanceAliasPatch containing list of MaintenanceAliases (which refer to patchUpis) and list of patches
     * @throws MaintenanceAliasException
     */
    public MaintenanceAliasPatchRec loadMaintenanceAliasPatch(String xmlFilePath) throws MaintenanceAliasException
    {
        return loadMaintenanceAliasPatch(new File(xmlFilePath));
    }
    
    /**
     * load maintenance alias patch from xml file
     * 
     * @param  xmlFile
     * @return MaintenanceAliasPatch containing list of MaintenanceAliases (which refer to patchUpis) and list of patches
     * @throws MaintenanceAliasException
     */
    public synchronized MaintenanceAliasPatchRec loadMaintenanceAliasPatch(File xmlFile) throws MaintenanceAliasException
    {
        // The file must already exist and be readable; load never creates it. The null test comes
        // first so the other checks never run on null.
        if (xmlFile == null || !xmlFile.exists() || !xmlFile.isFile() || !xmlFile.canRead())
        {
            throw new MaintenanceAliasException("Can not load XML from an invalid file.");
        }
        // JAXB to retrieve maintenanceAliasPatch
        MaintenanceAliasPatch maintenanceAliasPatch = maintenanceAliasPatchDAO.load(xmlFile);
        
        // process result to MaintenaceAliasPatchRec
        List<MaintenanceAliasType> maintenanceAliases = maintenanceAliasPatch.getMaintenanceAlias();
        // Records are compared by key (aliases) or UPI (patches), so an XML entry repeating a key
        // or UPI is dropped; HashSet.add keeps the record added first.
        Set<MaintenanceAliasRec> maintenanceAliasRecs = new HashSet<MaintenanceAliasRec>();
        
        List<PatchType> patches = maintenanceAliasPatch.getPatch();
        Set<PatchRec> patchRecs = new HashSet<PatchRec>();
        
        for (MaintenanceAliasType maintenanceAlias : maintenanceAliases)
        {
            String maintenanceAliasKey = maintenanceAlias.getMaintenanceAliasKey();
            // Copying the list into a set removes duplicate UPIs within one alias. The builder
            // keeps this set itself, so it becomes the record's mutable set.
            Set<String> patchUpis = new HashSet<String>(maintenanceAlias.getPatchUpi());
            // build() throws for a null or empty key, which aborts the whole load with no partial
            // result.
            MaintenanceAliasRec maintenanceAliasRec = builderFactory.getMaintenanceAliasRecBuilder(maintenanceAliasKey).setPatchUpis(patchUpis).build();
            maintenanceAliasRecs.add(maintenanceAliasRec);
        }
        
        for (PatchType patch : patches)
        {
            String upi = patch.getUpi();
            String id = patch.getId();
            String patchLocation = patch.getPatchLocation();
            Date creationTime = null;
            Date applicationTime = null;
            try 
            {
                // A failure to parse either time of any patch aborts the whole load, and the
                // ParseException's own message is not passed on.
                creationTime = dateFormat.parse(patch.getCreationTime());
                applicationTime = dateFormat.parse(patch.getApplicationTime());
            }
            catch (ParseException e) 
            {
                throw new MaintenanceAliasException("Failed to parse time string to Date.");
            }
            
            // build() throws for a null or empty UPI. The id and location are not checked and may
            // be null.
            PatchRec patchRec = builderFactory.getPatchRecBuilder(upi)
                                                  .setId(id)
                                                  .setPatchLocation(patchLocation)
                                                  .setCreationTime(creationTime)
                                                  .setApplicationTime(applicationTime)
                                                  .build();
            patchRecs.add(patchRec);
        }

        return builderFactory.getMaintenanceAliasPatchRecBuilder(maintenanceAliasRecs, patchRecs).build();
    }
    
    /**
     * store maintenance alias patch xml string to xml path
     * 
     * @param maintenanceAliasPatchRec
     * @param xmlFilePath
     * @throws MaintenanceAliasException
     */
    public void storeMaintenanceAliasPatch(MaintenanceAliasPatchRec maintenanceAliasPatchRec, String xmlFilePath) throws MaintenanceAliasException
    {
        storeMaintenanceAliasPatch(maintenanceAliasPatchRec, new File(xmlFilePath));
    }
    
    /**
     * store maintenance alias patch xml string to xml file
     * 
     * @param maintenanceAliasPatchRec
     * @param xmlFile
     * @throws MaintenanceAliasException
     */
    public synchronized void storeMaintenanceAliasPatch(MaintenanceAliasPatchRec maintenanceAliasPatchRec, File xmlFile) throws MaintenanceAliasException
    {
        // Like load, store needs an existing file, here a writable one; it does not create the
        // file. Callers start a new file with initMaintenanceAliasPatch, which has the same
        // requirement.
        if (xmlFile == null || !xmlFile.exists() || !xmlFile.isFile() || !xmlFile.canWrite())
        {
            throw new MaintenanceAliasException("Can not store XML to an invalid file.");
        }

        // build maintenanceAliasPatch to be stored
        MaintenanceAliasPatch maintenanceAliasPatch = new MaintenanceAliasPatch();

        Set<MaintenanceAliasRec> maintenanceAliasRecs = maintenanceAliasPatchRec.getMaintenanceAliasRecs();
        // Entries are added to the lists these getters return; no new list is set on the tree.
        List<MaintenanceAliasType> maintenanceAliases = maintenanceAliasPatch.getMaintenanceAlias();

        Set<PatchRec> patchRecs = maintenanceAliasPatchRec.getPatchRecs();
        List<PatchType> patches = maintenanceAliasPatch.getPatch();
        
        // A null or empty set leaves the matching list empty, so the file is written without alias
        // elements.
        if(maintenanceAliasRecs != null && !maintenanceAliasRecs.isEmpty())
        {
            for (MaintenanceAliasRec maintenanceAliasRec : maintenanceAliasRecs)
            {
                MaintenanceAliasType maintenanceAlias = new MaintenanceAliasType();
                maintenanceAlias.setMaintenanceAliasKey(maintenanceAliasRec.getMaintenanceAliasKey());
                maintenanceAlias.getPatchUpi().addAll(maintenanceAliasRec.getPatchUpis());
                maintenanceAliases.add(maintenanceAlias);
            }
        }
        
        if(patchRecs != null && !patchRecs.isEmpty())
        {
            for (PatchRec patchRec : patchRecs)
            {
                PatchType patch = new PatchType();
                patch.setUpi(patchRec.getUpi());
                patch.setId(patchRec.getId());
                patch.setPatchLocation(patchRec.getPatchLocation());
                // Times are formatted with the same pattern that load parses.
                patch.setCreationTime(dateFormat.format(patchRec.getCreationTime()));
                patch.setApplicationTime(dateFormat.format(patchRec.getApplicationTime()));
                patches.add(patch);
            }
        }

        // JAXB to marshall MaintenanceAliasPatch to output file
        maintenanceAliasPatchDAO.store(maintenanceAliasPatch, xmlFile);
    }

    /**
     * init maintenance alias patch to xml path
     * 
     * @param  xmlFilePath
     * @return MaintenanceAliasPatchRec initiated
     * @throws MaintenanceAliasException
     */
    public MaintenanceAliasPatchRec initMaintenanceAliasPatch(String xmlFilePath) throws MaintenanceAliasException
    {
        return initMaintenanceAliasPatch(new File(xmlFilePath));
    }
    
    /**
     * init maintenance alias patch to xml file
     * 
     * @param  xmlFile
     * @return MaintenanceAliasPatchRec initiated
     * @throws MaintenanceAliasException
     */
    public MaintenanceAliasPatchRec initMaintenanceAliasPatch(File xmlFile) throws MaintenanceAliasException
    {
        // The existing file's content is replaced by an empty alias patch document through store.
        if (xmlFile == null || !xmlFile.exists() || !xmlFile.isFile() || !xmlFile.canWrite())
        {
            throw new MaintenanceAliasException("Can not init XML to an invalid file.");
        }
        
        // The returned record is the same object that was just stored, so the caller can fill it
        // and store it again.
        MaintenanceAliasPatchRec maintenanceAliasPatchRec = builderFactory.getMaintenanceAliasPatchRecBuilder(null, null).build();
        storeMaintenanceAliasPatch(maintenanceAliasPatchRec, xmlFile);
        return maintenanceAliasPatchRec;
    }

    /**
     * filter MaintenanceAlias according to corresponding maintenance alias key
     *  
     *  @param maintenanceAliasPatchRec
     *  @param maintenanceAliasKeys   matched keys are removed from this set
     *  @return set of MaintenaceAlias which contains one of keys in maintenanceAliasKeys 
     *  @throws MaintenanceAliasException 
     */
    public Set<MaintenanceAliasRec> filterMaintenanceAlias(MaintenanceAliasPatchRec maintenanceAliasPatchRec, Set<String> maintenanceAliasKeys) throws MaintenanceAliasException
    {
        if (maintenanceAliasPatchRec == null)
        {
            throw new MaintenanceAliasException("Invalid parameters were given.");
        }

        Set<MaintenanceAliasRec> results = new HashSet<MaintenanceAliasRec>();
        
        // With no keys there is nothing to match: the result is empty and the caller's set is left
        // untouched.
        if(maintenanceAliasKeys == null || maintenanceAliasKeys.isEmpty())
        {
            return results;
        }

        // Each matched key is removed from the caller's set, and the loop ends early once that set
        // is empty. Example: keys {A, B, C} against aliases A and C yields {A, C} and leaves the
        // caller's set as {B}, the keys with no alias. Aliases are unique by key, so each key
        // matches at most once.
        for (Iterator<MaintenanceAliasRec> iterator = maintenanceAliasPatchRec.getMaintenanceAliasRecs().iterator(); (!maintenanceAliasKeys.isEmpty() && iterator.hasNext());) 
        {
            MaintenanceAliasRec maintenanceAliasRec = iterator.next();
            String maintenanceAliasKey = maintenanceAliasRec.getMaintenanceAliasKey();
            if(maintenanceAliasKeys.contains(maintenanceAliasKey)) 
            {
                results.add(maintenanceAliasRec);
                maintenanceAliasKeys.remove(maintenanceAliasKey);
            }
        }
        return results;
    }

    /**
     * filter MaintenanceAlias according to corresponding patch upi
     * 
     * @param maintenanceAliasPatchRec
     *  @param  patchUpi
     *  @return set of MaintenaceAlias which contains patchUpi in maintenanceAlias's patchUpis 
     *  @throws MaintenanceAliasException 
     */
    public Set<MaintenanceAliasRec> filterMaintenanceAlias(MaintenanceAliasPatchRec maintenanceAliasPatchRec, String patchUpi) throws MaintenanceAliasException
    {
        if (maintenanceAliasPatchRec == null)
        {
            throw new MaintenanceAliasException("Invalid parameters were given.");
        }

        Set<MaintenanceAliasRec> results = new HashSet<MaintenanceAliasRec>();
        
        // A null or empty UPI yields an empty set without scanning.
        if(patchUpi == null || patchUpi.isEmpty())
        {
            return results;
        }

        // Every alias is checked, because one UPI may belong to several aliases. The match is an
        // exact, case-sensitive string comparison, and the result holds the stored alias records
        // themselves.
        for (Iterator<MaintenanceAliasRec> iterator = maintenanceAliasPatchRec.getMaintenanceAliasRecs().iterator(); iterator.hasNext();) 
        {
            MaintenanceAliasRec maintenanceAliasRec = iterator.next();
            Set<String> patchUpis = maintenanceAliasRec.getPatchUpis();
            if(patchUpis.contains(patchUpi))
            {
                results.add(maintenanceAliasRec);
            }
        }
        return results;
    }

    /**
     * retrieve patch details from maintenance alias patch with a given upi
     * 
     * @param  maintenanceAliasPatchRec
     * @param  patchUpi non-null
     * @return patch with corresponding patchUpi, or null if no such patch is found.
     * @throws MaintenanceAliasException
     */
    public PatchRec retrievePatch(MaintenanceAliasPatchRec maintenanceAliasPatchRec, String patchUpi) throws MaintenanceAliasException
    {
        // Unlike the filter methods, a null UPI is rejected with an exception rather than answered
        // with an empty result.
        if (maintenanceAliasPatchRec == null || patchUpi == null)
        {
            throw new MaintenanceAliasException("Invalid parameters were given.");
        }

        Set<PatchRec> patchRecs = maintenanceAliasPatchRec.getPatchRecs();
        if(patchRecs != null && !patchRecs.isEmpty())
        {
            // Linear scan that returns the first patch whose UPI equals the argument. Patches are
            // unique by UPI, so at most one can match.
            for (Iterator<PatchRec> iterator = patchRecs.iterator(); iterator.hasNext();) 
            {
                PatchRec patchRec = iterator.next();
                if(patchRec.getUpi().equals(patchUpi))
                {
                    return patchRec;
                }
            }
        }
        // Reached when the patch set is null, empty, or holds no patch with this UPI.
        return null;
    }
    
    /**
     * Get builder factory of maintenance alias patch
     *
     * @return MaintenanceAliasPatchBuilderFactory
     */
    public MaintenanceAliasPatchBuilderFactory getMaintenanceAliasPatchBuilderFactory() 
    {
        // Created on first use and returned unchanged afterwards.
        if(builderFactory == null)
        {
            builderFactory = new MaintenanceAliasPatchBuilderFactoryImpl();
        }
        return builderFactory;
    }

}
