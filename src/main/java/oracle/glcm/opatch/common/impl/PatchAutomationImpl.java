/*
 * Reads patch automation metadata through a PatchAutomationDAO and exposes it as read-only wrapper
 * objects that implement the PatchAutomation interfaces. Each constructor loads the DAO once.
 * Every query method then reads the held automation object, and the action queries pick the
 * phase's action list through getActions and keep only the JAXB elements whose value has the
 * wanted runtime type. The inner wrapper classes copy fields from the generated automation objects
 * when they are built, and nest further wrappers for readmes, stripes, dependencies, commands and
 * deploy artifacts. saveToDir writes the held object back as an automation XML file under a patch
 * location.
 */
package oracle.glcm.opatch.common.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.bind.JAXBElement;

import oracle.glcm.opatch.common.api.PatchAutomation;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.impl.automation.ActionType;
import oracle.glcm.opatch.common.impl.automation.AutomationVariables;
import oracle.glcm.opatch.common.impl.dao.PatchAutomationDAO;

public class PatchAutomationImpl implements PatchAutomation
{
  /**
   * Named after the runtime class; only getVariables logs through it, to report a missing
   * variables section.
   */
  private final Logger logger = Logger.getLogger(getClass().getName());

  /**
   * Every query reads padao.getPatchAutomationObj(), so each constructor must assign it before any
   * getter is called.
   */
  private PatchAutomationDAO padao = null;

  /**
   * Lets the DAO use its own default source; any load failure surfaces here as
   * PatchMetadataLoadingException.
   */
  public PatchAutomationImpl() throws PatchMetadataLoadingException
  {
    padao = new PatchAutomationDAO();
  }

  /**
   * The target is patchLoc, Constants.PATH and Constants.AUTOMATION_XML joined by plain string
   * concatenation, so patchLoc "/p" gives "/p" + PATH + AUTOMATION_XML. Write errors propagate as
   * PatchMetadataWritingException.
   */
  public void saveToDir(String patchLoc) throws PatchMetadataWritingException
  {
    padao.savePatchAutomationObj(patchLoc+Constants.PATH+Constants.AUTOMATION_XML);
  }

  /**
   * Loads the automation object from the given file location instead of the DAO default.
   */
  public PatchAutomationImpl(String patchAutomationFileLocation) throws PatchMetadataLoadingException
  {
    padao = new PatchAutomationDAO(patchAutomationFileLocation);
  }




  /**
   * Builds a new list on each call, with one VariableImpl per variable in document order. When the
   * automation-variables section is absent it logs at info level and returns an empty list, never
   * null.
   */
  public List<PatchAutomation.Variable> getVariables()
  {
    List<Variable> result = new ArrayList<Variable>();
    AutomationVariables autovars = padao.getPatchAutomationObj().getAutomationVariables();
    if (autovars == null)
    {
      logger.info("automation-variables does not exist in automation.xml");
    }
    else
    {
      List<oracle.glcm.opatch.common.impl.automation.Variable> vars = autovars.getVariable();

      for(oracle.glcm.opatch.common.impl.automation.Variable v : vars)
      {
        Variable avi = new PatchAutomationImpl.VariableImpl(v);
        result.add(avi);
      }
    }

    return result;
  }

  /**
   * Returns only the J2EE lifecycle actions of the phase and skips every other action kind. The
   * result is an empty list when the phase has no section, because getActions then returns null.
   */
  public List<PatchAutomation.J2EELifecycleAction> getJ2EELifeCycleActions(PatchingPhase phase)
  {
      List<PatchAutomation.J2EELifecycleAction> result = new ArrayList<PatchAutomation.J2EELifecycleAction>();
      List<JAXBElement<? extends ActionType>> actionTypes = getActions(phase);

      if (actionTypes != null) {
          for (JAXBElement<? extends ActionType> aoc : actionTypes) {
              // Matches on the runtime type of the element's value, not on the element name, so
              // any subclass of the generated J2EELifecycleAction is included too.
              if (aoc.getValue() instanceof oracle.glcm.opatch.common.impl.automation.J2EELifecycleAction) {
                  result.add(new J2EELifecycleActionImpl((oracle.glcm.opatch.common.impl.automation.J2EELifecycleAction) aoc.getValue()));
              }
          }
      }

      return result;
  }

  /**
   * Same filtering as getJ2EELifeCycleActions, keeping deploy actions of the phase wrapped as
   * DeployActionImpl.
   */
  public List<PatchAutomation.DeployAction> getDeployActions(PatchingPhase phase)
  {
      List<PatchAutomation.DeployAction> result = new ArrayList<PatchAutomation.DeployAction>();
      List<JAXBElement<? extends ActionType>> actionTypes = getActions(phase);

      if (actionTypes != null) {
          for (JAXBElement<? extends ActionType> aoc : actionTypes) {
              if (aoc.getValue() instanceof oracle.glcm.opatch.common.impl.automation.DeployAction) {
                  result.add(new DeployActionImpl((oracle.glcm.opatch.common.impl.automation.DeployAction) aoc.getValue()));
              }
          }
      }

      return result;
  }

  /**
   * Maps each phase constant to its section of the automation object and returns that section's
   * action list as is, without copying it here. It returns null when the section is absent or the
   * phase matches no case, and a null phase makes the enum switch throw NullPointerException.
   * Every caller in this class treats null as "no actions".
   */
  private List<JAXBElement<? extends ActionType>> getActions(PatchingPhase phase)
  {
      List<JAXBElement<? extends ActionType>> actionTypes = null;

      switch(phase)
      {
          case PRE_PATCH_APPLICATION:
              if (padao.getPatchAutomationObj().getPrePatchApplication() != null) {
                  actionTypes = padao.getPatchAutomationObj().getPrePatchApplication().getAction();
              }
              break;
          case PATCH_APPLICATION:
              if (padao.getPatchAutomationObj().getPatchApplication() != null) {
                  actionTypes = padao.getPatchAutomationObj().getPatchApplication().getAction();
              }
              break;
          case POST_PATCH_APPLICATION:
              if (padao.getPatchAutomationObj().getPostPatchApplication() != null) {
                  actionTypes = padao.getPatchAutomationObj().getPostPatchApplication().getAction();
              }
              break;
          case POST_PATCH_GI_APPLICATION:
              if (padao.getPatchAutomationObj().getPostPatchGiApplication() != null) {
                  actionTypes = padao.getPatchAutomationObj().getPostPatchGiApplication().getAction();
              }
              break;
          case POST_PATCH_RAC_APPLICATION:
              if (padao.getPatchAutomationObj().getPostPatchRacApplication() != null) {
                  actionTypes = padao.getPatchAutomationObj().getPostPatchRacApplication().getAction();
              }
              break;
      }

      return actionTypes;
  }

  /**
   * Snapshot of one generated variable. A null source leaves every field null.
   */
  public class VariableImpl implements Variable
  {
      private String name;
      private Boolean required;
      private Boolean secured;
      private String defaultValue;
      private UserMessage promptUser;

      public VariableImpl(oracle.glcm.opatch.common.impl.automation.Variable v)
      {
          name = null;
          required = null;
          secured = null;
          defaultValue =null;
          promptUser = null;

          if (v !=null)
          {
              name = v.getName();
              required = v.isRequired();
              secured = v.isSecured();
              defaultValue = v.getDefaultValue();
              // The prompt is wrapped even when the source prompt is null, so for a non-null
              // variable getPromptUser returns a UserMessageImpl whose key and value are null, not
              // null itself.
              promptUser = new PatchAutomationImpl.UserMessageImpl(v.getPromptUser());
          }
      }

      public String getName() {
          return this.name;
      }


      public Boolean isSecured() {
          return this.secured;
      }



      public String getDefaultValue() {
          return this.defaultValue;
      }



      public UserMessage getPromptUser() {
          return this.promptUser;
      }
      public Boolean isRequired() {
          return this.required;
        }
  }

  /**
   * Key/value pair copied from a generated message; a null source gives both fields null. toString
   * renders, for example, "Key:k1 Value:Hello".
   */
  class UserMessageImpl implements UserMessage
  {
      String key;
      String value;

      public UserMessageImpl(oracle.glcm.opatch.common.impl.automation.UserMessage um)
      {
          this.key = null;
          this.value = null;

          if (um!=null)
          {
              this.key = um.getPropertyKey();
              this.value = um.getValue();
          }
      }

      public String getPropertyKey() {
          return this.key;
      }


      public String getValue() {
          return this.value;
      }

      public String toString()
      {
          return "Key:"+key+" Value:"+value;
      }

  }

  /**
   * When r is non-null, message, title and troubleshoot are each wrapped even if absent, so their
   * getters return UserMessage objects with possibly null contents. When r is null all four fields
   * stay null.
   */
  class ReadmeImpl implements Readme
  {
      UserMessage userMessage;
      List<Parameter> listParams;
      UserMessage title;
      UserMessage troubleshoot;

      ReadmeImpl(oracle.glcm.opatch.common.impl.automation.Readme r)
      {
          this.userMessage = null;
          this.listParams = null;
          this.title = null;
          this.troubleshoot = null;

          if (r!=null)
          {
              userMessage = new PatchAutomationImpl.UserMessageImpl(r.getMessage());
              // getListParams iterates the list directly, so this relies on r.getParameter()
              // returning a list rather than null.
              listParams = getListParams(r.getParameter());
              title = new PatchAutomationImpl.UserMessageImpl(r.getTitle());
              troubleshoot = new PatchAutomationImpl.UserMessageImpl(r.getTroubleshoot());
          }
      }

      public UserMessage getUserMessage() {
          return this.userMessage;
      }

      public List<Parameter> getParameter() {
          return this.listParams;
      }

      public UserMessage getTitle() {
          return this.title;
      }

      public UserMessage getTroubleshoot() {
          return this.troubleshoot;
      }

      /**
       * Message and title each end with a newline. Parameters are appended with no separator
       * between them, so two parameters come out as "Parameter:Name:a Type:t
       * Value:1Parameter:Name:b ...", followed by the troubleshoot line.
       */
      public String toString()
      {
          StringBuffer result = new StringBuffer();

          result.append("User Message:"+(userMessage==null?null:userMessage.toString())+"\n");
          result.append("Title:"+(title==null?null:title.toString())+"\n");

          if (listParams == null)
          {
              result.append("Parameter is null");
          }
          else
          {
              for (Parameter p : listParams)
              {
                  result.append("Parameter:"+p.toString());
              }
          }

          result.append("Troubleshoot:"+(troubleshoot==null?null:troubleshoot.toString())+"\n");

          return result.toString();
      }

      /**
       * Name, type and value copied from one generated readme parameter; all stay null for a null
       * source.
       */
      class ParameterImpl implements Parameter
      {
          String name;
          String type;
          String value;

          ParameterImpl(oracle.glcm.opatch.common.impl.automation.Readme.Parameter p)
          {
              this.name = null;
              this.type = null;
              this.value = null;

              if (p!=null)
              {
                  this.name = p.getName();
                  this.type = p.getType();
                  this.value = p.getValue();
              }
          }

          public String getName() {
              return this.name;
          }


          public String getType() {
              return this.type;
          }


          public String getValue() {
              return this.value;
          }

          public String toString()
          {
              return "Name:"+name+" Type:"+type+" Value:"+value;
          }
      }

      /**
       * One ParameterImpl per entry in the same order; an empty input gives an empty list.
       */
      List<Parameter> getListParams(List<oracle.glcm.opatch.common.impl.automation.Readme.Parameter> list)
      {
          List<Parameter> result = new ArrayList<Parameter>();
          for (oracle.glcm.opatch.common.impl.automation.Readme.Parameter p : list)
          {
              result.add(new ParameterImpl(p));
          }

          return result;
      }
  }

  /**
   * Home type, name and target home copied from a generated stripe; all stay null for a null
   * source.
   */
  class StripeImpl implements Stripe
  {
      String homeType;
      String name;
      String targetHome;

      StripeImpl(oracle.glcm.opatch.common.impl.automation.Stripe s)
      {
          this.homeType = null;
          this.name = null;
          this.targetHome = null;

          if (s!=null)
          {
              this.homeType = s.getHomeType();
              this.name = s.getName();
              this.targetHome = s.getTargetHome();
          }
      }

      public String getHomeType() {
          return this.homeType;
      }


      public String getName() {
          return this.name;
      }


      public String getTargetHome() {
          return this.targetHome;
      }

      public String toString()
      {
          return "HomeType:"+homeType+" Name:"+name+" TargetHome:"+targetHome;
      }
  }

  /**
   * Base wrapper shared by deploy, lifecycle and command actions, holding the attributes common to
   * every action type. Readme and stripe are always wrapped when at is non-null. The on-error and
   * service-status values are translated from the generated enums to the API enums through their
   * string values.
   */
  class ActionImpl implements Action
  {
       String actsOn;
       OnErrorType oet;
       Readme readme;
       String runAs;
       ServiceStatus ss;
       Stripe stripe;
       String tag;
       String type;
       String whilePatching;
       Boolean actsOnClone;
       Boolean cmdRequiredPassword;

       ActionImpl(ActionType at)
       {
           this.actsOn = null;
           this.oet = null;
           this.readme = null;
           this.runAs = null;
           this.ss = null;
           this.stripe = null;
           this.tag = null;
           this.type = null;
           this.whilePatching = null;
           // These false values only survive when at is null; otherwise they are overwritten with
           // whatever at's getters return.
           this.actsOnClone = false;
           this.cmdRequiredPassword = false;

           if (at!=null)
           {
               this.actsOn = at.getActsOn();
               this.oet =createOnErrorType(at.getOnError());
               this.readme = new ReadmeImpl(at.getReadme());
               this.runAs = at.getRunAs();
               this.ss = createServiceStatus(at.getServiceStatus());
               this.stripe = new StripeImpl(at.getStripe());
               this.tag = at.getTag();
               this.type = at.getType();
               this.whilePatching = at.getWhilePatching();
               this.actsOnClone = at.isActsOnClone();
               this.cmdRequiredPassword = at.isCmdRequiresPassword();
           }

       }

      public String getActsOn() {
          return this.actsOn;
      }


      public OnErrorType getOnError() {
          return this.oet;
      }


      public Readme getReadme() {
          return this.readme;
      }


      public String getRunAs() {
          return this.runAs;
      }


      public ServiceStatus getServiceStatus() {
          return this.ss;
      }


      public Stripe getStripe() {
          return this.stripe;
      }


      public String getTag() {
          return this.tag;
      }


      public String getType() {
          return this.type;
      }


      public String getWhilePatching() {
          return this.whilePatching;
      }


      public Boolean getActsOnClone() {
          return this.actsOnClone;
      }


      public Boolean getCmdRequiredPassword() {
          return this.cmdRequiredPassword;
      }
      /**
       * Converts through the shared string value with fromValue; a null input returns null instead
       * of calling value() on it.
       */
      OnErrorType createOnErrorType(oracle.glcm.opatch.common.impl.automation.OnErrorType oet)
      {
          if (oet != null)
          {
              return OnErrorType.fromValue(oet.value());
          }
          return null;
      }
      /**
       * Same string-value translation as createOnErrorType, for service status; null in gives null
       * out.
       */
      ServiceStatus createServiceStatus(oracle.glcm.opatch.common.impl.automation.ServiceStatus ss)
      {
          if (ss!=null)
          {
              return ServiceStatus.fromValue(ss.value());
          }
          return null;
      }
  }

  /**
   * Adds the dependency list to the common action fields; super(la) copies those fields first,
   * then the dependencies are wrapped.
   */
  class LifecycleActionImpl extends ActionImpl implements LifecycleAction
  {
      List<Dependency> listDependency;

      LifecycleActionImpl(oracle.glcm.opatch.common.impl.automation.LifecycleAction la)
      {
          super(la);
          this.listDependency = null;

          if (la!=null)
          {
              this.listDependency = getDependencyList(la.getDependency());
          }

      }

      public List<Dependency> getDependency() {
          return this.listDependency;
      }

      /**
       * Dependency type and readme; for a non-null source the readme is always wrapped, even when
       * it is absent.
       */
      class DependencyImpl implements Dependency
      {
          Readme readme;
          String type;

          DependencyImpl(oracle.glcm.opatch.common.impl.automation.LifecycleAction.Dependency d)
          {
              this.readme = null;
              this.type = null;

              if (d!=null)
              {
                  readme = new ReadmeImpl(d.getReadme());
                  type = d.getType();
              }
          }

          public Readme getReadme() {
              return this.readme;
          }


          public String getType() {
              return this.type;
          }
      }

      /**
       * Wraps each dependency in order; a null list would fail in the loop, so it relies on
       * getDependency() returning a list.
       */
      List<Dependency> getDependencyList(List<oracle.glcm.opatch.common.impl.automation.LifecycleAction.Dependency> list)
      {
          List<Dependency> result = new ArrayList<Dependency>();
          for (oracle.glcm.opatch.common.impl.automation.LifecycleAction.Dependency d : list)
          {
              result.add(new DependencyImpl(d));
          }

          return result;
      }
  }

  /**
   * Adds the domain and applicable entity names to the lifecycle fields. The names list is the one
   * returned by the generated object, kept by reference and not copied here.
   */
  public class J2EELifecycleActionImpl extends PatchAutomationImpl.LifecycleActionImpl implements J2EELifecycleAction
  {
       String domain;
       List<String> appEntityName;

      J2EELifecycleActionImpl(oracle.glcm.opatch.common.impl.automation.J2EELifecycleAction j)
      {
          super(j);
          this.domain = null;
          this.appEntityName = null;

          if (j!=null)
          {
              domain = j.getDomain();
              appEntityName = j.getApplicableEntityName();
          }

      }

      public String getDomain()
      {
        return domain;
      }

      public List<String> getApplicableEntityNames()
      {
        return appEntityName;
      }
  }

  /**
   * Adds the domain and wrapped deploy artifacts to the common action fields. Both stay null when
   * da is null.
   */
  public class DeployActionImpl extends ActionImpl implements DeployAction
  {
      String domain;

      DeployActionImpl(oracle.glcm.opatch.common.impl.automation.DeployAction da)
      {
          super(da);
          this.domain = null;

          if (da != null) {
              domain = da.getDomain();
              deployArtifacts = createDeployArtifactList(da.getDeployArtifact());
          }
      }

      List<DeployArtifact> createDeployArtifactList(List<oracle.glcm.opatch.common.impl.automation.DeployArtifact> list)
      {
          List<DeployArtifact> result = new ArrayList<DeployArtifact>();

          for (oracle.glcm.opatch.common.impl.automation.DeployArtifact da : list)
          {
              result.add(new DeployArtifactImpl(da));
          }

          return result;
      }

      /**
       * Declared without an initializer, so the value the constructor assigns after super(da) is
       * not overwritten.
       */
      List<DeployArtifact> deployArtifacts;

      public List<DeployArtifact> getDeployArtifacts() {
          return deployArtifacts;
      }

      public String getDomain() {
          return this.domain;
      }
  }

  /**
   * Command details: the working directory, environment variables wrapped as EnvVarImpl, the
   * parameter list kept by reference from the source, and the source always wrapped when c is
   * non-null.
   */
  class CommandImpl implements Command
  {
       String currentWorkingDir;
       List<EnvVar> envVars;
       List<String> params;
       Source source;

      CommandImpl(oracle.glcm.opatch.common.impl.automation.Command c)
      {
          this.currentWorkingDir = null;
          this.envVars = null;
          this.params = null;
          this.source = null;

          if (c!=null)
          {
              this.currentWorkingDir = c.getCurrentWorkingDir();
              this.envVars = createEnvVarsList(c.getEnvVar());
              this.params =c.getParameter();
              this.source = new SourceImpl(c.getSource());
          }

      }

      public String getCurrentWorkingDir() {
          return this.currentWorkingDir;
      }

      public List<PatchAutomation.Command.EnvVar> getEnvVar() {
          return this.envVars;
      }

      public List<String> getParameter() {
          return this.params;
      }

      public Source getSource() {
          return this.source;
      }

      /**
       * Iterates envVars and params without null checks, so it expects an instance built from a
       * non-null command. Output has one line per entry, for example "EnvVar:Name:X
       * value:1\nParam:-v\nSource:Type:t value:s\n".
       */
      public String toString()
      {
          StringBuffer sf = new StringBuffer();
          for(PatchAutomation.Command.EnvVar ev : envVars)
          {
              sf.append("EnvVar:"+ev+"\n");
          }
          for(String s : params)
          {
              sf.append("Param:"+s+"\n");
          }
          sf.append("Source:"+source+"\n");
          return sf.toString();
      }

      /**
       * Name/value pair of one environment variable; both stay null for a null source.
       */
      class EnvVarImpl implements EnvVar
      {
           String name;
           String value;

          EnvVarImpl(oracle.glcm.opatch.common.impl.automation.Command.EnvVar ev)
          {
              this.name = null;
              this.value= null;

              if (ev!=null)
              {
                  name = ev.getName();
                  value = ev.getValue();
              }
          }

          public String getName()
          {
            return name;
          }

          public String getValue()
          {
            return value;
          }

          public String toString()
          {
              return "Name:"+name+ " value:"+value;
          }
      }

      /**
       * Type and value of the command source; both stay null for a null source.
       */
      class SourceImpl implements Source
      {
          String type;
          String value;

          SourceImpl(oracle.glcm.opatch.common.impl.automation.Command.Source s)
          {
              this.type = null;
              this.value = null;

              if (s!=null)
              {
                  this.type = s.getType();
                  this.value = s.getValue();
              }
          }

          public String getType() {
              return type;
          }

          public String getValue() {
              return value;
          }

          public String toString()
          {
              return "Type:"+type+" value:"+value;
          }
      }

      /**
       * One EnvVarImpl per entry in order; this relies on getEnvVar() returning a list rather than
       * null.
       */
      List<EnvVar> createEnvVarsList(List<oracle.glcm.opatch.common.impl.automation.Command.EnvVar> evList)
      {
          List<EnvVar> result = new ArrayList<EnvVar>();
          for (oracle.glcm.opatch.common.impl.automation.Command.EnvVar ev : evList)
          {
            result.add(new EnvVarImpl(ev));
          }

          return result;
      }
  }

  /**
   * Adds the wrapped command list to the common action fields; it stays null when ca is null.
   */
  class CommandActionImpl extends ActionImpl implements CommandAction
  {
       List<Command> commandList;

      CommandActionImpl(oracle.glcm.opatch.common.impl.automation.CommandAction ca)
      {
          super(ca);
          this.commandList = null;

          if (ca!=null)
          {
              this.commandList = createCommandList(ca.getCommand());
          }

      }

      public List<PatchAutomation.Command> getCommand() {
          return this.commandList;
      }

      List<Command> createCommandList(List<oracle.glcm.opatch.common.impl.automation.Command> cmdList)
      {
          List<Command> result = new ArrayList<Command>();
          for(oracle.glcm.opatch.common.impl.automation.Command c : cmdList)
          {
            result.add(new CommandImpl(c));
          }
          return result;
      }
  }

  /**
   * The baseCompositeDeployment flag starts false and is only replaced by a non-null source value,
   * so getBaseCompositeDeployment never returns null. The other fields stay null when daf is null.
   */
  public class DeployArtifactImpl implements PatchAutomation.DeployArtifact
  {
      private String fileName = null;
      private String destinationPath = null;
      private String name = null;
      private String revision = null;
      private Boolean baseCompositeDeployment = false;

      public DeployArtifactImpl(oracle.glcm.opatch.common.impl.automation.DeployArtifact daf)
      {
          if (daf != null)
          {
              fileName = daf.getFileName();
              destinationPath = daf.getDestinationPath();
              name = daf.getName();
              revision = daf.getRevision();
              if (daf.isBaseCompositeDeployment() != null)
              {
                  baseCompositeDeployment = daf.isBaseCompositeDeployment();
              }
          }
      }

      public String getFileName()
      {
          return fileName;
      }

      public String getDestinationPath()
      {
          return destinationPath;
      }

      public String getName()
      {
          return name;
      }

      public String getRevision()
      {
          return revision;
      }

      public Boolean getBaseCompositeDeployment()
      {
          return baseCompositeDeployment;
      }
  }

  /**
   * Same phase lookup and type filter as the other action queries, keeping command actions; an
   * absent phase section gives an empty list.
   */
  public List<PatchAutomation.CommandAction> getCommandActions(PatchAutomation.PatchingPhase phase) {
      List<PatchAutomation.CommandAction> result = new ArrayList<PatchAutomation.CommandAction>();
      List<JAXBElement<? extends ActionType>> actionTypes = getActions(phase);

      if (actionTypes != null) {
          for (JAXBElement<? extends ActionType> aoc : actionTypes) {
              if (aoc.getValue() instanceof oracle.glcm.opatch.common.impl.automation.CommandAction) {
                  result.add(new CommandActionImpl((oracle.glcm.opatch.common.impl.automation.CommandAction) aoc.getValue()));
              }
          }
      }

      return result;
  }
}
