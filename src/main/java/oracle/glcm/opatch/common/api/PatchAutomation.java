/*
 * Models the automation section of a patch: declared variables plus actions tied to patching
 * phases. Actions are fetched per PatchingPhase in three kinds, J2EE lifecycle, deploy and
 * command, which all extend Action for shared settings such as error handling, run-as user,
 * service status, stripe and readme. OnErrorType and ServiceStatus map to lowercase text through
 * value, and their fromValue throws IllegalArgumentException for unknown text.
 */
package oracle.glcm.opatch.common.api;

import java.util.List;

public interface PatchAutomation {
    List<Variable> getVariables();

    /**
     * Each of the three action getters takes a phase and returns that phase's actions of its kind.
     */
    List<J2EELifecycleAction> getJ2EELifeCycleActions(PatchingPhase phase);

    List<DeployAction> getDeployActions(PatchingPhase phase);

    List<CommandAction> getCommandActions(PatchingPhase phase);

    /**
     * Unlike the other enums here it has no text form; its constants serve as arguments to the
     * action getters.
     */
    enum PatchingPhase {
        PRE_PATCH_APPLICATION,
        PATCH_APPLICATION,
        POST_PATCH_APPLICATION,
        POST_PATCH_GI_APPLICATION,
        POST_PATCH_RAC_APPLICATION
    }

    enum OnErrorType {
        STOP("stop"),
        CONTINUE("continue");

        private final String value;

        OnErrorType(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        /**
         * Exact, case-sensitive match: "stop" gives STOP, while "Stop" or null throws
         * IllegalArgumentException.
         */
        public static OnErrorType fromValue(String v) {
            for (OnErrorType c : values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }
    }

    enum ServiceStatus {
        RUNNING("running"),
        STOPPED("stopped");

        private final String value;

        ServiceStatus(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        /**
         * Same exact-match rule as OnErrorType.fromValue, e.g. "running" gives RUNNING.
         */
        public static ServiceStatus fromValue(String v) {
            for (ServiceStatus c : values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }
    }

    /**
     * isSecured and isRequired are boxed, so either can be null; the prompt is a UserMessage.
     */
    interface Variable {
        String getName();

        Boolean isSecured();

        String getDefaultValue();

        UserMessage getPromptUser();

        Boolean isRequired();
    }

    /**
     * A property key paired with a value string.
     */
    interface UserMessage {
        String getPropertyKey();

        String getValue();
    }

    /**
     * A readme bundles a message, a title, a troubleshooting message and named, typed parameters.
     */
    interface Readme {
        UserMessage getUserMessage();

        List<Parameter> getParameter();

        UserMessage getTitle();

        UserMessage getTroubleshoot();

        interface Parameter {
            String getName();

            String getType();

            String getValue();
        }
    }

    interface Stripe {
        String getHomeType();

        String getName();

        String getTargetHome();
    }

    /**
     * Settings shared by every action kind, such as its target, error handling, run-as user,
     * required service status, stripe and tag; getActsOnClone and getCmdRequiredPassword are boxed
     * and can be null.
     */
    interface Action {
        String getActsOn();

        OnErrorType getOnError();

        Readme getReadme();

        String getRunAs();

        ServiceStatus getServiceStatus();

        Stripe getStripe();

        String getTag();

        String getType();

        String getWhilePatching();

        Boolean getActsOnClone();

        Boolean getCmdRequiredPassword();
    }

    /**
     * Lifecycle actions add dependencies, each with its own type and readme.
     */
    interface LifecycleAction extends Action {
        List<Dependency> getDependency();

        interface Dependency {
            Readme getReadme();

            String getType();
        }
    }

    /**
     * Adds a domain and the names of the entities the action applies to.
     */
    interface J2EELifecycleAction extends LifecycleAction {
        String getDomain();

        List<String> getApplicableEntityNames();
    }

    /**
     * Names a domain like J2EELifecycleAction, but extends Action directly and carries deploy
     * artifacts instead of dependencies.
     */
    interface DeployAction extends Action {
        List<DeployArtifact> getDeployArtifacts();

        String getDomain();
    }

    interface DeployArtifact {
        String getFileName();

        String getDestinationPath();

        String getName();

        String getRevision();

        Boolean getBaseCompositeDeployment();
    }

    /**
     * Gives a working directory, environment variables, parameters and a source that has a type
     * and a value.
     */
    interface Command {
        String getCurrentWorkingDir();

        List<EnvVar> getEnvVar();

        List<String> getParameter();

        Source getSource();

        interface EnvVar {
            String getName();

            String getValue();
        }

        interface Source {
            String getType();

            String getValue();
        }
    }

    /**
     * A command action holds a list of commands rather than a single one.
     */
    interface CommandAction extends Action {
        List<Command> getCommand();
    }
}
